/*
 * Reroutes an EditText's cut, copy and paste menu actions through ClipboardResHolder's in-app
 * string instead of the system clipboard. Any other menu id, and cut or copy with no selection, go
 * to the default handling.
 */
package com.garnonia.mo.client.module.mochat.view.clipboard;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 单纯用于在聊天界面处理自定义的剪切板.
 */
public class ClipboardEditText extends EditText {
    public ClipboardEditText(Context context) {
        super(context);
    }

    public ClipboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(final int id) {
        boolean _super = true;
        final Editable content = getEditableText();
        // Selection ends are ordered because a backwards drag gives start > end. With no selection
        // both are -1.
        final int start = Math.min(Selection.getSelectionStart(content), Selection.getSelectionEnd(content));
        final int end = Math.max(Selection.getSelectionStart(content), Selection.getSelectionEnd(content));
        switch (id) {
            case android.R.id.paste:
                // A paste position inside the text inserts at the cursor, or replaces the
                // selection. A cursor at the end (start == length) or no selection appends
                // instead. The method returns true without calling super.
                if (start >= 0 && start < length()) {
                    if (end == start) {
                        content.insert(start, ClipboardResHolder.getRes());
                    } else
                        content.replace(start, end, ClipboardResHolder.getRes());
                } else
                    content.append(ClipboardResHolder.getRes());

                break;
            case android.R.id.cut:
                // After the text is stored and deleted, the selection is removed. The recursive
                // call then sees start and end as -1 and hands the cut id to the framework with
                // nothing selected.
                if (end >= 0 && start >= 0) {
                    String res = content.subSequence(start, end).toString();
                    ClipboardResHolder.setRes(res);
                    content.delete(start, end);
                    Selection.removeSelection(content);
                    _super = onTextContextMenuItem(id);
                } else
                    _super = super.onTextContextMenuItem(id);
                break;
            case android.R.id.copy:
                // Copy stores the selected text, clears the selection and returns true without
                // touching the system clipboard.
                if (end >= 0 && start >= 0) {
                    String res = content.subSequence(start, end).toString();
                    ClipboardResHolder.setRes(res);
                    Selection.removeSelection(content);
                } else
                    _super = super.onTextContextMenuItem(id);
                break;
            default:
                _super = super.onTextContextMenuItem(id);
                break;
        }
        return _super;
    }
}
