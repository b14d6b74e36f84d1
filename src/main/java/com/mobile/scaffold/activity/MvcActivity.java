package com.mobile.scaffold.activity;

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

/**
 * MVC基类Activity：带生命周期绑定
 */
public abstract class MvcActivity extends RxAppCompatActivity {
}
