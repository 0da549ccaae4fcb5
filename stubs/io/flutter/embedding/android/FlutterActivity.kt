// Stand-in for the Flutter engine's host activity, which no registry here serves: a plain Activity.
package io.flutter.embedding.android

import android.app.Activity

/**
 * Empty body, unlike Flutter's activity, which creates its engine and view.
 */
open class FlutterActivity : Activity()
