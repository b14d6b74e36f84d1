/*
 * Phone-number field built on ClearEditText with a numeric input type. afterTextChanged applies
 * prefix rules: a lone first digit other than 1 is cleared, a leading 0 is dropped and a second
 * digit below 3 is removed. Text that passes goes to the optional TextChangeListener. Once
 * setSeparator has stored a separator, the text is rebuilt by handleText into groups from RULES,
 * capped at MAX_INPUT_LENGTH, and the cursor is shifted by the change in separators before it.
 * Each setText inside afterTextChanged re-enters it, so every rewrite passes the same checks
 * again.
 */
package com.mobile.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机号输入框，进行间隔分组
 */
public class ClearPhoneEditText extends ClearEditText {

    /**
     * 数据保存修改后的值
     */
    private StringBuffer mStringBuffer = new StringBuffer();

    /**
     * 分隔符
     */
    private String separator = "";

    /**
     * 分组规则，默认按3 4 4分组
     */
    private int[] RULES = { 3, 4, 4 };

    /**
     * 最大输入长度，设置分隔符后会加上分隔符的个数
     */
    private int MAX_INPUT_LENGTH = 11;

    public ClearPhoneEditText(Context context) {
        super(context);
        initView();
    }

    public ClearPhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClearPhoneEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    // 增加LengthFilter
    private void addLengthFilter(List<InputFilter> filterList) {
        // Copies the kept filters and appends one LengthFilter built from the current
        // MAX_INPUT_LENGTH as the last entry.
        InputFilter[] newFilters = new InputFilter[filterList.size() + 1];

        for (int i = 0; i < filterList.size(); i++) {
            newFilters[i] = filterList.get(i);
        }
        newFilters[filterList.size()] = new InputFilter.LengthFilter(MAX_INPUT_LENGTH);
        setFilters(newFilters);
    }

    /**
     * 比较光标之前的部分，计算分隔符数量的变化
     *
     * @param oldStr    原字符串
     * @param newStr    新字符串
     * @param selection 选择的位置
     * @return 光标需要移动的偏移量
     */
    private int calculateSeparatorOffset(@NonNull CharSequence oldStr, @NonNull CharSequence newStr, int selection) {
        int offset = 0;
        int oldLen = oldStr.length();
        int newLen = newStr.length();
        int len = (oldLen <= newLen) ? oldLen : newLen;
        // Only positions before the cursor and inside both strings count. Example: old "1381" with
        // the cursor at 4 becomes "138 1" with a space separator; index 3 turns from a digit into
        // the separator, so offset is +1 and the cursor moves to 5.
        for (int i = 0; i < len && i < selection; ++i) {
            String oldStrPart = String.valueOf(oldStr.charAt(i));
            String newStrPart = String.valueOf(newStr.charAt(i));

            if (TextUtils.equals(oldStrPart, separator) && !TextUtils.equals(newStrPart, separator)) {
                --offset;
            } else if (!TextUtils.equals(oldStrPart, separator) && TextUtils.equals(newStrPart, separator)) {
                ++offset;
            }
        }
        return offset;
    }

    private void initView() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Replaces any filters from XML with an 11-character limit; setupMaxInputLength later
        // swaps this for a larger LengthFilter.
        InputFilter inputFilter = new InputFilter.LengthFilter(11);
        setFilters(new InputFilter[] { inputFilter });

    }

    /**
     * 位置是否在规则分隔位置
     */
    private static boolean isSeparationPosition(int[] rules, int currentHandlerPos) {
        if (rules == null) {
            return false;
        }
        // pos sums the group sizes and index counts the separators already inserted before them,
        // so for 3 4 4 the separator positions are 3, 8 and 13.
        int pos = 0;
        int index = 0;
        for (int i : rules) {
            pos += i;
            if (currentHandlerPos == (index++ + pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据分隔规则
     * 重新计算最大字符数
     */
    private void setupMaxInputLength() {
        // Adds one slot per gap between groups, so 11 with rules 3 4 4 becomes 13. It reads RULES
        // as they are at call time and adds to the current value on each call.
        MAX_INPUT_LENGTH += RULES.length - 1;
        InputFilter[] inputFilters = getFilters();
        List<InputFilter> filterList = new ArrayList<>();
        for (int i = 0; i < inputFilters.length; i++) {
            InputFilter inputFilter = inputFilters[i];
            if (!(inputFilter instanceof InputFilter.LengthFilter)) {
                filterList.add(inputFilter);
            }
        }
        addLengthFilter(filterList);
    }

    @Override public void afterTextChanged(Editable editable) {
        super.afterTextChanged(editable);
        String text = editable.toString();
        // First-digit rule. The early return also skips the listener and the regrouping.
        if (text.length() == 1 && !text.equals("1")) {
            setText("");
            return;
        }
        // Example: "013" becomes "13", and the setText re-enters this method with the new text.
        if (text.length() > 1 && text.substring(0, 1).equals("0")) {
            if (text.length() >= 2) {
                setText(text.substring(1));
                int length = getText().toString().length();
                if (length > 0) {
                    setSelection(length);
                }
            } else {
                setText("");
            }
            return;
        }
        if (text.length() == 2) {
            int n = 0;
            if (!TextUtils.isEmpty(text.substring(1))) {
                n = Integer.parseInt(text.substring(1));
            }
            // Example: "12" is cut back to "1".
            if (n < 3) {
                setText(text.substring(0, 1));
                int length = getText().toString().length();
                setSelection(length);
                return;
            }
        } else if (text.length() > 2) {
            int n = 0;
            if (!TextUtils.isEmpty(text.substring(1, 2))) {
                n = Integer.parseInt(text.substring(1, 2));
            }
            // Example: "1245" drops its second digit and becomes "145", which is checked again on
            // re-entry.
            if (n < 3) {
                setText(text.substring(0, 1) + text.substring(2));
                int length = getText().toString().length();
                setSelection(length);
                return;
            }
        }
        // The listener gets the text before any separator regrouping, and only text that passed
        // the rules above.
        if (watchChange != null) {
            watchChange.onTextChange(text);
        }
        // 分隔符为空或者文本已是处理后的结果，就不处理
        if (TextUtils.isEmpty(separator) || TextUtils.equals(editable, mStringBuffer)) {
            return;
        }
        // The rebuild below ends in setText, which re-enters this method; the equality check above
        // then stops that second pass.
        mStringBuffer.delete(0, mStringBuffer.length());
        mStringBuffer.append(handleText(editable, RULES, separator));
        // For 11 digits without separators, rules 3 4 4 and a space separator, handleText returns
        // "138 1234 5678 " with a trailing separator (14 chars); the cap of 13 cuts it off.
        if (mStringBuffer.length() > MAX_INPUT_LENGTH) {
            mStringBuffer.delete(MAX_INPUT_LENGTH, mStringBuffer.length());
        }
        // The cursor is read from the edited text before that text is replaced.
        int selectionStart = getSelectionStart();
        // 计算光标因分隔符增减而需要的偏移
        int offset = calculateSeparatorOffset(editable, mStringBuffer, selectionStart);
        setText(mStringBuffer);
        selectionStart += offset;
        // 检测范围以保证光标在有效范围内
        setSelection(selectionStart >= 0 ? selectionStart > mStringBuffer.length() ? mStringBuffer.length()
            : selectionStart : 0);
    }

    public int getMaxInputLength() {
        return MAX_INPUT_LENGTH;
    }

    /**
     * Strips the current separator, then surrounding whitespace.
     */
    public String getRemoveSeparatorContent() {
        String s = getText().toString();
        s = s.replace(separator, "").trim();

        return s;
    }

    /**
     * 根据新的规则重新分隔文本
     *
     * @param editable      源字符
     * @param rules         分组规则，如3 4 4
     * @param separatorText 分隔的字符
     */
    public String handleText(Editable editable, int[] rules, String separatorText) {
        StringBuffer stringBuffer = new StringBuffer();
        int length = editable.length();
        for (int i = 0; i < length; i++) {
            String str = String.valueOf(editable.charAt(i));
            if (!TextUtils.equals(str, separatorText)) {
                stringBuffer.append(str);
            }
            // A separator is added when the built length reaches a rule position, unless the built
            // text is already as long as the source. So "138" stays without one, but "1381"
            // becomes "138 1".
            if (length != stringBuffer.length() && isSeparationPosition(rules, stringBuffer.length())) {
                stringBuffer.append(separatorText);
            }
        }
        return stringBuffer.toString();
    }

    /**
     * 移除特定的分隔符
     *
     * @param separatorText 去掉分隔的字符
     * @return 去掉分隔符后的文本
     */
    public String removeSpecialSeparator(String separatorText) {
        String s = getText().toString();
        s = s.replace(separatorText, "");
        return s;
    }

    /**
     * Only stores the value. The cap in afterTextChanged uses it at once, but the LengthFilter
     * changes only when setupMaxInputLength runs, which adds RULES.length - 1 to it.
     */
    public void setMAX_INPUT_LENGTH(int MAX_INPUT_LENGTH) {
        this.MAX_INPUT_LENGTH = MAX_INPUT_LENGTH;
    }

    /**
     * 分隔规则
     */
    public void setRULES(int[] RULES) {
        // Takes effect on the next regrouping; the length limit is not recalculated here.
        this.RULES = RULES;
    }

    /**
     * @param separator 分隔符，为空时不处理
     */
    public void setSeparator(String separator) {
        if (TextUtils.isEmpty(separator)) {
            return;
        }
        // Removes this separator from the current text before storing it. The limit is raised once,
        // for the first separator, before the setText triggers regrouping with the new separator.
        String s = removeSpecialSeparator(separator);
        if (TextUtils.isEmpty(this.separator)) {
            setupMaxInputLength();
        }
        this.separator = separator;
        if (!TextUtils.isEmpty(s)) {
            setText(s);
            int length = getText().length();
            setSelection(length);
        }
    }

    /**
     * Optional; called from afterTextChanged with text that passed the prefix rules.
     */
    private TextChangeListener watchChange;

    public void setWatchChange(TextChangeListener watchChange) {
        this.watchChange = watchChange;
    }

    /**
     * afterTextChanged里面变更时候的文本回调
     */
    public interface TextChangeListener {
        void onTextChange(String str);
    }
}
