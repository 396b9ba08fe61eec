package com.pridalin.thickness.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Limits the input to at most 5 integer digits and 1 decimal digit, for example "12345.6".
 */
public class EditTextJudgeNumberWatcher  implements TextWatcher {

    private EditText editText;
    // 这次改变是否删掉了小数点
    private boolean mDotDeleted;

    public EditTextJudgeNumberWatcher(EditText editText) {
        this.editText = editText;
    }

    /*

    *
    *@param charSequence：改变前的字符串
    *@param start:开始调用时的String的位置
    *@param count:被改变的字符数量
    *@param after:这次调用后，将要增加的字符数量
    * 在文本改变前被调用。
    *
    * */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        mDotDeleted = charSequence.subSequence(start, start + count).toString().contains(".");
    }
    /*

    *
    *@param charSequence：当前内容
    *@param start:发生改变的位置
    *@param before:被替换的内容总长度，当在最后添加的时候为0
    *@param count:新增加的字符数量，当在最后添加的时候为：内容长度-start
    * 在文本改变时被调用。
    *
    * */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        judgeNumber(editable, editText, mDotDeleted);

    }

    /**
     * When a limit is exceeded, deletes the character just before the cursor, which is the one
     * just typed. For example, "123456" becomes "12345" and "12.34" becomes "12.3". With the cursor
     * at the start (text set in code) or after the point was deleted, nothing typed stands before
     * the cursor, so the last character is deleted: "12345.6" without its point becomes "12345".
     * The delete triggers this watcher again, so the text is checked once more.
     */
    public static void judgeNumber(Editable editable, EditText editText, boolean dotDeleted) {
        //判断是否有小数点
        String content = editable.toString();
        // 找到小数点的位置
        int posDot = content.indexOf(".");
        int selectionStart = editText.getSelectionStart();
        if (selectionStart <= 0 || dotDeleted) {
            selectionStart = content.length();
        }
        if (posDot < 0) {
            if (content.length() <= 5) {
                return;
            } else {
                editable.delete(selectionStart - 1, selectionStart);
            }
        } else {
            // 当整数大于预设值，删除字符
            // 当小数点后面大于1位数时，删除字符
            if (posDot > 5) {
                editable.delete(selectionStart - 1, selectionStart);
            } else if (content.length() - posDot - 1 > 1) {
                editable.delete(selectionStart - 1, selectionStart);
            }
        }
    }
}
