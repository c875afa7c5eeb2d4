/*
 * Base for the app's pages. Each instance joins a static list of open pages in onCreate and leaves
 * it on finish or destroy, and a back press uses that list to close everything above the first
 * page. Subclasses supply the layout and the view setup, which run in onCreate after the page is
 * registered. On resume each page becomes the owner of the shared loading dialog. The back key
 * then acts by the chosen back type: a normal back, a return to the first page, or leaving the
 * app.
 */
package com.ht.aec.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.ht.aec.dialog.Pending;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面基类：页头、返回键、加载框
 */
public abstract class BaseActivity extends FragmentActivity {
    private static final int BACK_PREV = 0;
    private static final int BACK_HOME = 1;
    private static final int BACK_APP = 2;

    // 打开中的页面，首个为首页
    private static final List<BaseActivity> pages = new ArrayList<>();

    protected Context nowContext;
    /**
     * When true, the app back type finishes this page instead of moving the task to the
     * background.
     */
    protected boolean exitIsFinish = false;
    private int backType = BACK_PREV;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nowContext = this;
        pages.add(this);
        setContentView(getLayoutContent());
        initView(savedInstanceState);
    }

    protected abstract int getLayoutContent();

    protected abstract void initView(@Nullable Bundle savedInstanceState);

    @Override
    protected void onResume() {
        super.onResume();
        Pending.setActivity(this);
    }

    @Override
    public void finish() {
        // The page is removed here as well as in onDestroy so that the BACK_HOME loop sees the
        // list shrink at once. Removing a page that is already gone does nothing.
        pages.remove(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        pages.remove(this);
        super.onDestroy();
    }

    public void setHeaderBar(boolean status) {
        if (status) {
            // getActionBar() returns null when the window has no action bar, so these header
            // methods need a theme that has one.
            getActionBar().show();
        } else {
            getActionBar().hide();
        }
    }

    public void setHeaderBack(boolean status) {
        getActionBar().setDisplayHomeAsUpEnabled(status);
    }

    public void setHeaderTitle(String title) {
        setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The header's back arrow follows the same back type as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setBackToPrev() {
        backType = BACK_PREV;
    }

    public void setBackToHome() {
        backType = BACK_HOME;
    }

    public void setBackToApp() {
        backType = BACK_APP;
    }

    @Override
    public void onBackPressed() {
        switch (backType) {
            case BACK_HOME:
                // Finishes the last page until only the first is left; the loop ends because each
                // finish() removes its page. For example, with pages [home, a, b], b finishes and
                // then a, and home stays.
                while (pages.size() > 1) {
                    pages.get(pages.size() - 1).finish();
                }
                break;
            case BACK_APP:
                if (exitIsFinish) {
                    finish();
                } else {
                    moveTaskToBack(true);
                }
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    public void goSingleTopActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
