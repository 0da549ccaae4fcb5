/*
 * Flutter host activity that adds nothing to FlutterActivity's behaviour.
 */
package io.belvinor.budget

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {
}
