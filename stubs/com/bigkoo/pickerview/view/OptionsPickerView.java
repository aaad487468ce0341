// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview.view): an options picker in a
// Dialog with up to three linked wheels. The wheels are the com.contrarywind.view.WheelView views of the
// custom layout in layout order (first = wheel 1); wheels beyond the lists given are hidden.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final Dialog dialog;
    private final OnOptionsSelectListener selectListener;
    private final List<WheelView> wheels = new ArrayList<>();
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;
    private int option1;
    private int option2;
    private int option3;

    public OptionsPickerView(Context context, int layoutRes, CustomListener customListener,
                             OnOptionsSelectListener selectListener, int textSize, float lineSpacingMultiplier,
                             boolean outSideCancelable) {
        this.selectListener = selectListener;
        View layout = LayoutInflater.from(context).inflate(layoutRes, null);
        findWheels(layout);
        for (WheelView wheel : wheels) {
            // Without setContentTextSize the wheels keep the TextView default size; the library's
            // default content size is 18.
            if (textSize > 0) {
                wheel.setTextSize(textSize);
            }
            wheel.setLineSpacing(0f, lineSpacingMultiplier);
        }
        if (wheels.size() > 1) {
            wheels.get(0).setOnItemSelectedListener(index -> showWheel2(currentItem(1), currentItem(2)));
        }
        if (wheels.size() > 2) {
            wheels.get(1).setOnItemSelectedListener(index -> showWheel3(currentItem(2)));
        }
        if (customListener != null) {
            customListener.customLayout(layout);
        }
        dialog = new Dialog(context);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
    }

    private void findWheels(View view) {
        if (view instanceof WheelView) {
            wheels.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findWheels(group.getChildAt(i));
            }
        }
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
        int levels = items3 != null ? 3 : items2 != null ? 2 : 1;
        for (int i = 0; i < wheels.size(); i++) {
            wheels.get(i).setVisibility(i < levels ? View.VISIBLE : View.GONE);
        }
        showSelection();
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        if (items1 != null) {
            showSelection();
        }
    }

    private void showSelection() {
        if (wheels.isEmpty()) {
            return;
        }
        wheels.get(0).setItems(items1);
        wheels.get(0).setCurrentItem(option1);
        showWheel2(option2, option3);
    }

    // Fills wheel 2 with the list that belongs to wheel 1's item, then wheel 3 likewise.
    private void showWheel2(int index2, int index3) {
        if (wheels.size() < 2) {
            return;
        }
        WheelView wheel = wheels.get(1);
        wheel.setItems(items2 == null ? null : items2.get(wheels.get(0).getCurrentItem()));
        wheel.setCurrentItem(index2);
        showWheel3(index3);
    }

    private void showWheel3(int index) {
        if (wheels.size() < 3) {
            return;
        }
        WheelView wheel = wheels.get(2);
        wheel.setItems(items3 == null ? null
                : items3.get(wheels.get(0).getCurrentItem()).get(wheels.get(1).getCurrentItem()));
        wheel.setCurrentItem(index);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void returnData() {
        // The View passed is always null, and a null select listener throws NullPointerException;
        // the library passes the clicked view and skips the call when no listener is set.
        selectListener.onOptionsSelect(currentItem(0), currentItem(1), currentItem(2), null);
    }

    private int currentItem(int wheel) {
        return wheel < wheels.size() ? wheels.get(wheel).getCurrentItem() : 0;
    }
}
