// Stand-in for duanhong169's PickerView (top.defaults.view): only the item interface that the app's
// picker items implement; the widget itself is not used by the app.
package top.defaults.view;

/**
 * Unlike the library's PickerView, which is an Android View, this stub is a plain class with no
 * widget behaviour.
 */
public class PickerView {

    public interface PickerItem {
        String getText();
    }
}
