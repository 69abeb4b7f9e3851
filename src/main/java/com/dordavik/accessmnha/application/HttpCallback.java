/*
 * OkHttp callback bound to a BaseActivity. Any request failure shows the network error dialog with
 * code 1123, and onResponse does nothing unless a subclass overrides it. The message comes from
 * AssistApplication's static context.
 */
package com.dordavik.accessmnha.application;

import com.dordavik.accessmnha.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HttpCallback implements Callback {

    private BaseActivity baseActivity;

    public HttpCallback(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        baseActivity.showErrorDialog(AssistApplication.getAssistContext().getString(R.string.dialog_message_network_error), 1123);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // onResponse의 구체적인 부분은 각각 구현해주도록 한다.
    }
}
