/*
 * Stores one survey entry in the Parse class "Questions": two question texts, each with its own
 * list of answer choices, and an integer order. The public order key lets callers sort queries on
 * it. getQuery reads from the server or the local datastore.
 */
package com.brinonia.myblood.models;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

import java.util.List;

@ParseClassName("Questions")
public class Questions extends ParseObjectEx {

    private static final String className = "Questions";

    private static final String question1 = "question1";
    private static final String question2 = "question2";
    private static final String answer1 = "answer1";
    private static final String answer2 = "answer2";
    /**
     * Only this key is public, so it is the one column other code can filter or sort on by name.
     */
    public static final String order = "order";

    public void setQuestion1(String queston1){
        put(question1, queston1);
    }

    public String getQuestion1(){
        return  getString(question1);
    }

    public void setQuestion2(String queston2){
        put(question2, queston2);
    }

    public String getQuestion2(){
        return  getString(question2);
    }

    public void setAnswer1(List<String> answer1){
        put(Questions.answer1, answer1);
    }

    /**
     * getList returns null when the key is absent; the element type is taken on trust from
     * whatever list was stored.
     */
    public List<String> getAnswer1(){
        return  getList(answer1);
    }

    public void setAnswer2(List<String> answer2){
        put(Questions.answer2, answer2);
    }

    public List<String> getAnswer2(){
        return  getList(answer2);
    }

    public void setOrder(int order){
        put(Questions.order, order);
    }

    /**
     * A missing order reads as 0, so unordered rows sort alongside any row with order 0.
     */
    public int getOrder(){
        return  getInt(order);
    }

    public static ParseQuery<Questions> getQuery(boolean fromLocal)
    {
        ParseQuery<Questions> query = new ParseQuery<>(className);

        if(fromLocal)
            query.fromLocalDatastore();

        return query;
    }

    public static Questions createWithoutData(String objectId) {
        return (Questions)createWithoutData(className, objectId);
    }
}
