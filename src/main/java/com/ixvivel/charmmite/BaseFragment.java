package com.ixvivel.charmmite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivel.libs.views.supertoast.SuperToast;
import com.ixvivel.okhttputils.callback.RequestCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Base of the tab pages: onCreate runs readArguments; in onCreateView the subclass calls
 * setContentLayout, which puts its layout under the common title bar (without a back icon; the
 * hint "返回" goes to handleClick) and runs initViews. resetPageState and stopLoading show and
 * hide the page's loading indicator; request answers arrive as showData.
 */
public class BaseFragment extends Fragment implements View.OnClickListener, RequestCallback {

    public MLXCApplication application;
    /** Whether the request with this tag is running. */
    public boolean[] requestInProgress = new boolean[10];

    public View rootView;
    public View titleBar;
    public TextView titleView;
    public TextView hintView;
    public TextView errorHint;

    private LayoutInflater inflater;
    private ViewGroup container;
    private View loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is only set while the fragment is attached, which holds in onCreate.
        application = (MLXCApplication) getActivity().getApplication();
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setContentLayout needs these two fields, so a subclass calls this first. The rootView
        // returned here stays null until setContentLayout has run.
        this.inflater = inflater;
        this.container = container;
        return rootView;
    }

    /** Builds rootView: the title bar with layoutResId below it; then runs initViews. */
    protected void setContentLayout(int layoutResId) {
        // Not attached here, because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.frag_base_layout, container, false);
        inflater.inflate(layoutResId, (ViewGroup) findView(R.id.base_content), true);
        titleBar = findView(R.id.title_layout);
        titleView = (TextView) findView(R.id.title_tv_text);
        hintView = (TextView) findView(R.id.page_tv_hint);
        errorHint = (TextView) findView(R.id.page_tv_error);
        loadingView = findView(R.id.page_pb_loading);
        // Tab pages have no back icon.
        findView(R.id.title_iv_left).setVisibility(View.GONE);
        hintView.setOnClickListener(this);
        initViews();
    }

    protected void readArguments() {
    }

    protected void initViews() {
    }

    public View findView(int id) {
        // Usable only after setContentLayout. Before that rootView is null and this throws.
        return rootView.findViewById(id);
    }

    /** Wires the retry button of the page's error view (act_webview_error_btn) to handleClick. */
    public void initErrorViews() {
        findView(R.id.act_webview_error_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        handleClick(v.getId());
    }

    protected void handleClick(int id) {
    }

    /** A new page starts loading: shows the loading indicator. */
    public void resetPageState() {
        // Needs setContentLayout to have run, since loadingView is set there. The same holds for
        // stopLoading.
        loadingView.setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /** A centred toast with an icon. */
    public void showTip(String msg) {
        // Uses the application context, which stays set when the fragment leaves its activity.
        SuperToast.show(application, msg, Toast.LENGTH_SHORT, android.R.drawable.ic_dialog_info);
    }

    public void showToast(String msg) {
        SuperToast.show(application, msg, Toast.LENGTH_SHORT, 0);
    }

    /** Reports a finished share of this content type for its reward (answer under tag 2). */
    public void shareReport(String contentType) {
        if (!requestInProgress[2]) {
            requestInProgress[2] = true;
            BaseActivity.shareReport(application, contentType, this);
        }
    }

    /** The answer's data to the request with this tag. */
    protected void showData(String data, int tag) {
    }

    @Override
    public void onSuccess(String data, int tag) {
        showData(data, tag);
    }

    @Override
    public void onError(String msg, int tag) {
        // Fragments show a server refusal as a short toast, without the tag.
        showToast(msg);
    }

    @Override
    public void handleNetErr(Call call, Response response, Exception e, String msg, boolean isAppErr, int tag) {
        showToast(isAppErr ? "数据异常，请稍后重试" : "网络不给力，请检查网络设置");
    }

    @Override
    public void onAfter(String result, Call call, Response response, Exception e, int tag) {
        // No dialog is hidden here. The page's indicator stays until stopLoading.
        requestInProgress[tag] = false;
    }
}
