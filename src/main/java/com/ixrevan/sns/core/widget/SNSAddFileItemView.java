package com.ixrevan.sns.core.widget;

import android.content.Context;

/**
 * The "add a file" row of a questionnaire item; a click on it picks a file.
 */
public class SNSAddFileItemView extends SNSFileItemView {
    public SNSAddFileItemView(Context context) {
        super(context);
    }
}
