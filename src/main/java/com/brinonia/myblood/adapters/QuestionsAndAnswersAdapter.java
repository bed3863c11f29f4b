/*
 * Shows a list of questions in a RecyclerView, each with an answer the user can change from a
 * popup of options. Rows come from the saved answers when there are any, with each answer
 * supplying its question, and from the plain question list otherwise. Every bound row that has
 * options records its shown answer in qaItem under the question id. A popup pick overwrites that
 * entry, and a later rebind reads it back so the pick persists. Callers read the records through
 * getQaItem and reset them with clearQandA.
 */
package com.brinonia.myblood.adapters;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.balysv.materialripple.MaterialRippleLayout;
import com.brinonia.myblood.ActivityMyStory;
import com.brinonia.myblood.R;
import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.fragments.FragmentMyStory;
import com.brinonia.myblood.models.Answers;
import com.brinonia.myblood.models.QandAContainer;
import com.brinonia.myblood.models.Questions;
import com.brinonia.myblood.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionsAndAnswersAdapter extends RecyclerView.Adapter<QuestionsAndAnswersAdapter.ViewHolder> {

    /**
     * Click handlers use the fragment when it is non-null and fall back to this activity
     * otherwise, both for the loading check and for the popup's context.
     */
    private ActivityMyStory activityMyStory;
    private FragmentMyStory fragment;
    /**
     * Fallback row source, read only when answersList is null or empty.
     */
    private List<Questions> questionsList;
    /**
     * Saved answers; when non-empty they set the row count, and each row takes its question from
     * the answer.
     */
    private List<Answers> answersList;

    /**
     * Keys of each recorded map; ANSWER_ID holds the saved answer's object id, or an empty string
     * for rows built from questionsList.
     */
    public static final String ANSWER_ID = "ANSWER_ID";
    public static final String QUESTION_ID = "QUESTION_ID";
    public static final String QUESTION_ANSWER = "QUESTION_ANSWER";
    /**
     * At most one entry per question id, written on every bind and every popup pick; a row never
     * bound since the last clear has no entry.
     */
    private ArrayList<QandAContainer> qaItem = new ArrayList<>();

    public QuestionsAndAnswersAdapter(ActivityMyStory activityMyStory, FragmentMyStory fragment, List<Questions> questionsList, List<Answers> answersList) {
        this.activityMyStory = activityMyStory;
        this.fragment = fragment;
        this.questionsList = questionsList;
        this.answersList = answersList;
    }

    @Override
    public QuestionsAndAnswersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_story_questions, parent, false);
        return new QuestionsAndAnswersAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final QuestionsAndAnswersAdapter.ViewHolder holder, final int position) {
        if (holder != null) {
            // Answers mode: position indexes answersList, which matches getItemCount.
            if (answersList != null && answersList.size() != 0) {
                final Answers answerItem = answersList.get(position);
                if (answerItem != null) {
                    final Questions qstn = answerItem.getQuestion();
                    String question = qstn.getQuestion1();
                    final List<String> questionAnswerList = qstn.getAnswer1();
                    // A value already recorded in qaItem takes precedence over the saved answer,
                    // so a pick survives the row being recycled and rebound.
                    String answer = getRecordedAnswer(qstn.getObjectId());
                    if (answer == null) answer = answerItem.getAnswer();

                    if (!Utils.isNullOrEmpty(question)) {
                        holder.tvQuestionAsk.setVisibility(View.VISIBLE);
                        holder.tvQuestionAsk.setText(question);
                    } else {
                        holder.tvQuestionAsk.setVisibility(View.INVISIBLE);
                    }

                    // The shown answer is the one already recorded for this question (a pick
                    // made before the row was rebound), else the saved one, else the first
                    // option, else blank. For options ["Yes", "No"] and neither, "Yes" is shown
                    // and recorded.
                    if (!Utils.isNullOrEmpty(answer)) {
                        holder.tvQuestionAnswerTag.setText(answer);
                    } else if (questionAnswerList != null && questionAnswerList.size() != 0) {
                        holder.tvQuestionAnswerTag.setText(questionAnswerList.get(0));
                    } else {
                        holder.tvQuestionAnswerTag.setText("");
                    }

                    if (questionAnswerList != null && questionAnswerList.size() != 0) {
                        holder.mrlQuestionSelectAnswer.setVisibility(View.VISIBLE);

                        // Records whatever text the row now shows, so qaItem gets an entry for
                        // each bound row with options even if the popup is never opened.
                        HashMap<String, String> hm = new HashMap<>();
                        hm.put(ANSWER_ID, answerItem.getObjectId());
                        hm.put(QUESTION_ID, qstn.getObjectId());
                        hm.put(QUESTION_ANSWER, holder.tvQuestionAnswerTag.getText().toString());

                        checkIfAnswerExist(qstn.getObjectId(), hm);

                        holder.mrlQuestionSelectAnswer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The popup is refused while the owner reports it is loading, so
                                // answers cannot change mid-load.
                                if (fragment != null ? !fragment.getIsLoading() : !activityMyStory.getIsLoading()) {
                                    PopupMenu menu = new PopupMenu(fragment != null ? fragment.getActivity() : activityMyStory, v);
                                    // Options are added in list order with titles equal to the
                                    // option strings, and the picked title is read back verbatim
                                    // as the answer.
                                    for (String s : questionAnswerList) {
                                        menu.getMenu().add(s);
                                    }
                                    menu.show();

                                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            String answer = item.getTitle().toString();
                                            holder.tvQuestionAnswerTag.setText(answer);

                                            HashMap<String, String> hm = new HashMap<>();
                                            hm.put(ANSWER_ID, answerItem.getObjectId());
                                            hm.put(QUESTION_ID, qstn.getObjectId());
                                            hm.put(QUESTION_ANSWER, answer);

                                            checkIfAnswerExist(qstn.getObjectId(), hm);
                                            return false;
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // No options: the answer is blanked, the picker is hidden but still takes
                        // its space, and nothing is recorded for this question.
                        holder.tvQuestionAnswerTag.setText("");
                        holder.mrlQuestionSelectAnswer.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (questionsList != null && questionsList.size() != 0) {
                final Questions questionsItem = questionsList.get(position);
                if (questionsItem != null) {
                    String question = questionsItem.getQuestion1();
                    final List<String> questionAnswerList = questionsItem.getAnswer1();

                    if (!Utils.isNullOrEmpty(question)) {
                        holder.tvQuestionAsk.setVisibility(View.VISIBLE);
                        holder.tvQuestionAsk.setText(question);
                    } else {
                        holder.tvQuestionAsk.setVisibility(View.INVISIBLE);
                    }

                    if (questionAnswerList != null && questionAnswerList.size() != 0) {
                        holder.mrlQuestionSelectAnswer.setVisibility(View.VISIBLE);
                        // A pick made before the row was rebound stays; else the first option.
                        String recorded = getRecordedAnswer(questionsItem.getObjectId());
                        holder.tvQuestionAnswerTag.setText(recorded != null ? recorded : questionAnswerList.get(0));

                        HashMap<String, String> hm = new HashMap<>();
                        // No saved answer exists in this mode, so the id is stored as an empty
                        // string rather than left out.
                        hm.put(ANSWER_ID, "");
                        hm.put(QUESTION_ID, questionsItem.getObjectId());
                        hm.put(QUESTION_ANSWER, holder.tvQuestionAnswerTag.getText().toString());

                        checkIfAnswerExist(questionsItem.getObjectId(), hm);

                        holder.mrlQuestionSelectAnswer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (fragment != null ? !fragment.getIsLoading() : !activityMyStory.getIsLoading()) {
                                    PopupMenu menu = new PopupMenu(fragment != null ? fragment.getActivity() : activityMyStory, v);
                                    for (String s : questionAnswerList) {
                                        menu.getMenu().add(s);
                                    }
                                    menu.show();

                                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            String answer = item.getTitle().toString();
                                            holder.tvQuestionAnswerTag.setText(answer);

                                            HashMap<String, String> hm = new HashMap<>();
                                            hm.put(ANSWER_ID, "");
                                            hm.put(QUESTION_ID, questionsItem.getObjectId());
                                            hm.put(QUESTION_ANSWER, answer);

                                            checkIfAnswerExist(questionsItem.getObjectId(), hm);
                                            return false;
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        holder.tvQuestionAnswerTag.setText("");
                        holder.mrlQuestionSelectAnswer.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Uses the same mode test as onBindViewHolder, so positions always fall inside the list
        // being read; for example, 3 answers and 5 questions give 3 rows.
        return (answersList != null && answersList.size() != 0) ? answersList.size() : questionsList.size();
    }

    /**
     * Returns the live list, so callers see later binds and picks.
     */
    public ArrayList<QandAContainer> getQaItem() {
        return qaItem;
    }

    /**
     * After clearing, the next bind of each row falls back to its saved answer or first option and
     * records that again.
     */
    public void clearQandA() {
        qaItem.clear();
    }

    /**
     * The answer recorded in qaItem for this question id, or null when none is recorded yet.
     */
    private String getRecordedAnswer(String id) {
        for (QandAContainer item : qaItem) {
            // Ids are compared case-insensitively, matching checkIfAnswerExist.
            if (id.equalsIgnoreCase(item.getId())) return item.getHashMap().get(QUESTION_ANSWER);
        }
        return null;
    }

    /**
     * Replaces any entry for id with a new one holding hm, moving it to the end: with entries for
     * q1 and q2, writing q1 leaves q2 then q1. Since every write removes before adding, each id
     * has at most one entry.
     */
    private void checkIfAnswerExist(String id, HashMap<String, String> hm) {
        if (qaItem != null) {

            for (int i = 0; i < qaItem.size(); i++) {
                String tempId = qaItem.get(i).getId();
                if (id.equalsIgnoreCase(tempId)) {
                    qaItem.remove(i);
                }
            }

            qaItem.add(new QandAContainer(id, hm));
        }
    }

    /**
     * The generated binding class fills these three package-visible fields when ButterKnife.bind
     * runs.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvQuestionAsk)
        TextView tvQuestionAsk;

        @BindView(R.id.tvQuestionAnswerTag)
        TextView tvQuestionAnswerTag;

        @BindView(R.id.mrlQuestionSelectAnswer)
        MaterialRippleLayout mrlQuestionSelectAnswer;

        public ViewHolder(View v) {
            super(v);

            // Fonts are applied after bind because the fields stay null until ButterKnife assigns
            // them.
            ButterKnife.bind(this, v);
            MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvQuestionAsk);
            MyBloodApp.changeFont(MyBloodApp.fontRobotoLight, tvQuestionAnswerTag);
        }
    }
}
