/*
 * Builds one TableRow from an array of cell values. Indexes listed in columns become ImageViews
 * whose value must be an Integer drawable resource id. Every other index becomes a TextView whose
 * value must be a String. A divider from addDivision() opens the row and follows each cell, so n
 * values give 2n+1 children. The setters change only text cells and must be called before
 * addTableRow to take effect.
 */
package com.zendedor.promodoro.view.table;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

public class AddContentsRow extends AddRow {

    private int backColor=Color.WHITE;
    private int resId;
    private boolean isBackground = false;
    private int textMaxEms=10;
    private int textColor= Color.BLACK;
    private int textSize=18;
    private Object []objects;
    private int []columns;

    /**
     * Both arrays are kept by reference; later changes to them show up in the next addTableRow
     * call.
     */
    public AddContentsRow(Context context, Object[] objects, int[] columns) {
        super(context);
        this.objects = objects;
        this.columns = columns;
    }

    //set Background
    public void setBackground(int resId) {
        // setBackground and setBackColor share the isBackground flag, so whichever was called last
        // decides the text-cell background.
        this.resId = resId;
        isBackground = true;
    }

    //set BackgroudColor
    public void setBackColor(int color) {
        backColor = color;
        isBackground = false;
    }

    //set Text maxlength
    public void setTextMaxEms(int size) {
        textMaxEms = size;
    };

    //set TextSize
    public void setTextSize(int size) {
        textSize = size;
    };

    public void setTextColor(int color) {
        textColor = color;
    };

    @Override
    public TableRow addTableRow() {
        TableRow tableRow = new TableRow(context);
        tableRow.addView(addDivision());
        tableRow.setLayoutParams(params);
        for (int i = 0; i<objects.length; i++) {
            //true add TextView
            if (findImageColumn(i, columns) == -1){
                TextView viewContent = new TextView(context);
                viewContent.setClickable(true);
                viewContent.setGravity(Gravity.CENTER);
                if (isBackground) {
                    viewContent.setBackgroundResource(resId);
                }else {
                    viewContent.setBackgroundColor(backColor);
                }
                // A row with a single value gives its one text cell a column span of 7 rather than
                // a plain single column.
                if (objects.length == 1){
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
                    layoutParams.span = 7;
                    viewContent.setLayoutParams(layoutParams);
                }else {
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
                    viewContent.setLayoutParams(layoutParams);
                }

                viewContent.setSingleLine(false);
                viewContent.setMaxEms(textMaxEms);
                viewContent.setTextColor(textColor);
                viewContent.setTextSize(textSize);
                // The cast throws ClassCastException if a text index holds anything other than a
                // String.
                viewContent.setText((String) objects[i]);
                tableRow.addView(viewContent);
                tableRow.addView(addDivision());
            }else {
                ImageView imageViewContent = new ImageView(context);
                // The value is used as a background resource id, so an image index must hold an
                // Integer.
                imageViewContent.setBackgroundResource((Integer) objects[i]);
                tableRow.addView(imageViewContent);
                tableRow.addView(addDivision());
            }
        }
        return tableRow;
    }

    //compared with columns to judge add ImageView
    private int findImageColumn(int index, int []columns) {
        int length = columns.length;
        for (int i = 0; i < length; i++) {
            if(columns[i] == index) {
                return index;
            }
        }
        return -1;
    }
}
