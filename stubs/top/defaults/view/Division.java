// Stand-in for duanhong169's Division (top.defaults.view): a node of a division tree shown by a picker.
package top.defaults.view;

import java.util.List;

public interface Division extends PickerView.PickerItem {
    String getName();

    List<Division> getChildren();

    Division getParent();
}
