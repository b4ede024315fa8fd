/*
 * Holds the page name that QuestionAppoint passes as its page.
 */
package com.zaldevan.carapp.business.appoint.question;

public class AppointQuestionConfig {
    public static final String pageName = "详情页-Android-提问-1";
}
