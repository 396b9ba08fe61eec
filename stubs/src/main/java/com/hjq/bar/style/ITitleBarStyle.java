// Stand-in for the title bar library (com.hjq.bar) that no registry serves: the style type that
// the app's own title bar style implements. The app sets a style but shows no title bar, so the
// type carries nothing.
package com.hjq.bar.style;

public interface ITitleBarStyle {
}
