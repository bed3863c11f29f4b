// Stand-in for FlycoDialog's ActionSheetDialog (library not served here): a bottom sheet of items and a cancel row.
package com.flyco.dialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.entity.DialogMenuItem;
import com.flyco.dialog.listener.OnOperItemClickL;

import java.util.ArrayList;

/**
 * Lists the items (under an optional title) with a cancel row below. Tapping an item calls the
 * listener set at that time with the item's position; cancel dismisses. The sheet is built on
 * each show, so settings made before a show apply to it. Sizes are in dp.
 */
public class ActionSheetDialog extends Dialog {
    private final ArrayList<DialogMenuItem> items;
    private OnOperItemClickL onOperItemClickL;
    private String title;
    private boolean titleShow = true;
    /**
     * The colours, corner radius, divider height and cancel text start at 0 or null in this stub,
     * and the title is shown only once one is set, so text stays transparent and the cancel row
     * blank unless each is set before show; FlycoDialog gives all of these visible defaults.
     */
    private int titleTextColor;
    private int itemTextColor;
    private String cancelText;
    private int cancelTextColor;
    private float cornerRadius;
    private float dividerHeight;
    private int dividerColor;

    /**
     * animateView is the screen under the sheet; the sheet does not use it.
     */
    public ActionSheetDialog(Context context, ArrayList<DialogMenuItem> items, View animateView) {
        super(context);
        this.items = items;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public ActionSheetDialog(Context context, String[] items, View animateView) {
        this(context, new ArrayList<DialogMenuItem>(), animateView);
        for (String item : items)
            this.items.add(new DialogMenuItem(item, 0));
    }

    public void title(String title) {
        this.title = title;
    }

    public void isTitleShow(boolean titleShow) {
        this.titleShow = titleShow;
    }

    public void titleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public void itemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
    }

    public void cancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    /**
     * Sets the cancel row's text colour.
     */
    public void cancelText(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
    }

    public void cornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void dividerHeight(float dividerHeight) {
        this.dividerHeight = dividerHeight;
    }

    public void dividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        this.onOperItemClickL = onOperItemClickL;
    }

    @Override
    public void show() {
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        final int padding = (int) (14 * density);

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setPadding(padding, padding, padding, padding);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackground(rounded(cornerRadius * density));
        if (titleShow && title != null)
            box.addView(row(title, titleTextColor, padding));

        ListView list = new ListView(context);
        list.setDivider(new ColorDrawable(dividerColor));
        list.setDividerHeight((int) (dividerHeight * density));
        list.setAdapter(new ArrayAdapter<DialogMenuItem>(context, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = row(getItem(position).operName, itemTextColor, padding);
                tv.setCompoundDrawablesWithIntrinsicBounds(getItem(position).resId, 0, 0, 0);
                return tv;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onOperItemClickL != null)
                    onOperItemClickL.onOperItemClick(parent, view, position, id);
            }
        });
        box.addView(list);
        sheet.addView(box);

        TextView cancel = row(cancelText, cancelTextColor, padding);
        cancel.setBackground(rounded(cornerRadius * density));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = padding / 2;
        sheet.addView(cancel, lp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(sheet);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.show();
    }

    private TextView row(String text, int color, int padding) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(17);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(padding, padding, padding, padding);
        return tv;
    }

    private GradientDrawable rounded(float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(Color.WHITE);
        d.setCornerRadius(radius);
        return d;
    }
}
