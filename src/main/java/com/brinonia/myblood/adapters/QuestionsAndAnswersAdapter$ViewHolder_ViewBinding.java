/*
 * Binds the three views of a question row into a QuestionsAndAnswersAdapter.ViewHolder and
 * releases them again. The constructor looks up each view by id in the row's root view and assigns
 * it directly to the holder's package-visible fields. unbind nulls those fields and the stored
 * target, so calling unbind a second time throws.
 */
package com.brinonia.myblood.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.R;

public class QuestionsAndAnswersAdapter$ViewHolder_ViewBinding<T extends QuestionsAndAnswersAdapter.ViewHolder> implements Unbinder {
    /**
     * Kept only so unbind can reach the holder; it becomes null once unbound, which marks the
     * bindings as cleared.
     */
    protected T target;

    @UiThread
    public QuestionsAndAnswersAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup is required: ButterKnife's helper throws, naming the field, if the id is
        // missing from source or the view is not of the given class.
        target.tvQuestionAsk = Utils.findRequiredViewAsType(source, R.id.tvQuestionAsk, "field 'tvQuestionAsk'", TextView.class);
        target.tvQuestionAnswerTag = Utils.findRequiredViewAsType(source, R.id.tvQuestionAnswerTag, "field 'tvQuestionAnswerTag'", TextView.class);
        target.mrlQuestionSelectAnswer = Utils.findRequiredViewAsType(source, R.id.mrlQuestionSelectAnswer, "field 'mrlQuestionSelectAnswer'", MaterialRippleLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvQuestionAsk = null;
        target.tvQuestionAnswerTag = null;
        target.mrlQuestionSelectAnswer = null;

        this.target = null;
    }
}
