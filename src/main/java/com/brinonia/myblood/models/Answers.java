/*
 * Wraps a row of the Parse class "Answers", tying a User and a Questions object to one free-text
 * answer. Each setter writes under the same public key constant that its getter reads, so the
 * constants can also be used in query filters. getQuery builds a query on the class, and
 * createWithoutData yields a pointer by id.
 */
package com.brinonia.myblood.models;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

@ParseClassName("Answers")
public class Answers extends ParseObjectEx {

    private static final String className = "Answers";

    public static final String user = "user";
    public static final String question = "question";
    public static final String answer = "answer";

    public void setUser(User user){
        put(Answers.user, user);
    }

    public User getUser(){
        return (User)getParseObject(Answers.user);
    }

    public void setQuestion(Questions question){
        put(Answers.question, question);
    }

    public Questions getQuestion(){
        return (Questions)getParseObject(Answers.question);
    }

    public void setAnswer(String answer){
        put(Answers.answer, answer);
    }

    public String getAnswer(){
        return getString(Answers.answer);
    }

    /**
     * With fromLocal true, the query reads only objects pinned in the device's local datastore
     * instead of the server.
     */
    public static ParseQuery<Answers> getQuery(boolean fromLocal)
    {
        ParseQuery<Answers> query = new ParseQuery<>(className);
        if(fromLocal)
            query.fromLocalDatastore();
        return query;
    }

    public static Answers createWithoutData(String objectId) {
        return (Answers)createWithoutData(className, objectId);
    }
}
