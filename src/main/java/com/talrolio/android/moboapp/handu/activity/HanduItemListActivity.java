/*
 * Shows the goods of one category or one keyword search as a list, a two-column grid or full-width
 * pictures, with results treated as pages of ten fetched through HanduUtils. initData fetches the
 * first page synchronously, and initViews builds the title bar, sort tabs and more button and then
 * calls changeMode to draw itemList into contentLayout. A sort tab tap (resolveSelectClick) or the
 * more button (getMore) fetches on a worker thread and posts to mHandler or moreHandler, which
 * redraw or append on the main thread. itemList, moreList, selectMode and mode are shared by these
 * paths: selectMode sets the order of every fetch, and mode picks which of the three row builders
 * is used.
 */
package com.talrolio.android.moboapp.handu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.talrolio.android.moboapp.R;
import com.talrolio.android.moboapp.handu.data.HanduGoods;
import com.talrolio.android.moboapp.handu.utils.HanduUtils;
import com.talrolio.android.moboapp.handu.views.AlwaysMarqueeTextView;
import com.talrolio.android.moboapp.shop.activity.ShopBaseActivity;
import com.talrolio.android.moboapp.shop.data.ChildSort;
import com.talrolio.android.moboapp.utils.ImageUtils;
import com.talrolio.android.moboapp.views.ImageViewWithBorder;
import com.cnzz.mobile.android.sdk.MobileProbe;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Shows the goods of a category or of a search result in list, grid or picture mode.
 */
public class HanduItemListActivity extends ShopBaseActivity {
    /**
     * Every goods item loaded so far: the first page plus any pages appended by moreHandler. Its
     * size also sets which page getMore asks for next.
     */
    ArrayList<HanduGoods> itemList;
    /**
     * Latest page fetched by getMore. The worker thread writes it, and moreHandler reads it after
     * the message arrives.
     */
    ArrayList<HanduGoods> moreList;
    TextView moreButton;
    ProgressBar moreProgress;

    /**
     * Read from the launching intent. "sort" means browse the category held in sort; any other
     * value means search by keyword.
     */
    String action;
    ChildSort sort;
    String keyword;
    private int mode = 1;//0 list mode, 1 grid mode, 2 large picture mode
    private int selectMode = 5;//sort order used when loading items, set by the selected tab and its direction
    LinearLayout contentLayout;

    LinearLayout timeSelectLayout;
    LinearLayout priceSelectLayout;
    LinearLayout soldSelectLayout;
    LinearLayout commentSelectLayout;

    TextView timeTextView;
    TextView priceTextView;
    TextView soldTextView;
    TextView commentTextView;

    ImageView timeImageView;
    ImageView priceImageView;
    ImageView soldImageView;
    ImageView commentImageView;

    TextView titleTextView;

    /**
     * Direction flags for each sort tab, true meaning the down arrow. Each flag keeps its value
     * while another tab is selected, so going back to a tab restores its last direction. Only
     * price starts pointing up.
     */
    boolean timeDown = true;
    boolean priceDown = false;
    boolean soldDown = true;
    boolean commentDown = true;
    /**
     * Read from the intent extra. When true, both back paths open HanduMainActivity before
     * finishing instead of only finishing.
     */
    boolean isFromPush = false;

    int tagSelected = 0;//index of the selected sort tab

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        ActivityName = "商品展示页";
        isFromPush = getIntent().getBooleanExtra("isFromPush", false);

        Bundle bd = getIntent().getExtras();
        action = bd.getString("action");
        // Any action other than "sort" is handled as a keyword search.
        if (action.equals("sort")) {
            sort = (ChildSort) bd.getSerializable("child");
            // When the serialized category is absent, itemList stays null and initViews then skips
            // all tab, button and content setup.
            if (sort != null) {
                // The visit statistic is sent on its own thread so initData does not wait for it.
                Thread statisticsThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        HanduUtils.getInstance().statistics("type", sort.childSortId, "访问分类", HanduItemListActivity.this);
                    }
                };
                statisticsThread.start();

                // Fetched on the calling thread with page 1 and the initial selectMode 5, so
                // itemList is already filled when initViews reads it.
                itemList = HanduUtils.getInstance().getItemList(sort.childSortId, selectMode, 1);
            }
        } else {
            keyword = bd.getString("keyword");
            itemList = HanduUtils.getInstance().search(keyword, selectMode, 1);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        setContentView(R.layout.handu_itemlist_activity);
        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.handu_itemlist_titlelayout);
        // The title bar height is 70/480 of the screen width, e.g. 70 px on a 480 px screen. The
        // back and mode buttons use the same square size.
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 70 / 480));
        // All of the setup below needs a loaded first page; with a null itemList, only the title
        // layout gets sized.
        if (itemList != null) {
            titleTextView = (TextView) findViewById(R.id.handu_itemlist_top_title);
            if ("sort".equals(action)) {
                // sort is non-null here: a sort action with a missing category leaves itemList
                // null, and this block is skipped.
                titleTextView.setText(sort.childSortName);
            } else {
                titleTextView.setText("搜索结果");
            }
            moreButton = (TextView) findViewById(R.id.handu_itemlist_more);
            moreButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth / 5));
            // A first page with fewer than ten items is treated as the last one, so no more button
            // is offered.
            if (itemList == null || itemList.size() < 10) {
                moreButton.setVisibility(View.GONE);
            }
            // Returning true for every event keeps the whole gesture coming to this listener, so
            // ACTION_UP arrives. The gray pressed background is cleared on UP or CANCEL, and only
            // UP starts getMore.
            moreButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            moreButton.setBackgroundColor(Color.LTGRAY);
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            moreButton.setBackgroundColor(0);
                            break;
                        case MotionEvent.ACTION_UP:
                            moreButton.setBackgroundColor(0);
                            getMore();
                            break;
                    }

                    return true;
                }
            });
            moreProgress = (ProgressBar) findViewById(R.id.handu_itemlist_moreprogress);
            // Left and right margins of two fifths each leave the progress bar a centred fifth of
            // the width, e.g. 96 px wide with 192 px margins on a 480 px screen.
            ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, screenWidth / 5);
            mp.setMargins(screenWidth * 2 / 5, 0, screenWidth * 2 / 5, 0);
            moreProgress.setLayoutParams(new LinearLayout.LayoutParams(mp));
            LinearLayout chooseLayout = (LinearLayout) findViewById(R.id.handu_itemlist_selectlayout);
            chooseLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // All four tabs share one size: a quarter of the width less 3 px by a tenth of the
            // width, e.g. 117 x 48 at 480 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 4 - 3, screenWidth / 10);

            timeSelectLayout = (LinearLayout) findViewById(R.id.handu_itemlist_select_time_layout);
            priceSelectLayout = (LinearLayout) findViewById(R.id.handu_itemlist_select_price_layout);
            soldSelectLayout = (LinearLayout) findViewById(R.id.handu_itemlist_select_sold_layout);
            commentSelectLayout = (LinearLayout) findViewById(R.id.handu_itemlist_select_comment_layout);

            timeSelectLayout.setLayoutParams(params);
            priceSelectLayout.setLayoutParams(params);
            soldSelectLayout.setLayoutParams(params);
            commentSelectLayout.setLayoutParams(params);

            timeTextView = (TextView) findViewById(R.id.handu_itemlist_select_time_text);
            priceTextView = (TextView) findViewById(R.id.handu_itemlist_select_price_text);
            soldTextView = (TextView) findViewById(R.id.handu_itemlist_select_sold_text);
            commentTextView = (TextView) findViewById(R.id.handu_itemlist_select_comment_text);
            // Time starts larger and red, and the block below gives it the highlighted background.
            // This matches the initial tagSelected 0 and selectMode 5.
            priceTextView.setTextSize(12);
            timeTextView.setTextSize(14);
            soldTextView.setTextSize(12);
            commentTextView.setTextSize(12);

            timeImageView = (ImageView) findViewById(R.id.handu_itemlist_select_time_image);
            priceImageView = (ImageView) findViewById(R.id.handu_itemlist_select_price_image);
            soldImageView = (ImageView) findViewById(R.id.handu_itemlist_select_sold_image);
            commentImageView = (ImageView) findViewById(R.id.handu_itemlist_select_comment_image);

            timeSelectLayout.setBackgroundResource(R.drawable.handu_button_normal2);
            timeTextView.setTextColor(Color.RED);

            // Each listener passes a tab index from 0 to 3. These indexes must match the order of
            // layoutList and textList in resolveSelectClick.
            OnClickListener timeOnClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    resolveSelectClick(0);
                }
            };
            timeSelectLayout.setOnClickListener(timeOnClickListener);

            OnClickListener priceOnClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    resolveSelectClick(1);
                }
            };
            priceSelectLayout.setOnClickListener(priceOnClickListener);

            OnClickListener soldOnClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    resolveSelectClick(2);
                }
            };
            soldSelectLayout.setOnClickListener(soldOnClickListener);

            OnClickListener commentOnClickListener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    resolveSelectClick(3);
                }
            };
            commentSelectLayout.setOnClickListener(commentOnClickListener);

            ImageView backButton = (ImageView) findViewById(R.id.handu_itemlist_backbutton);
            backButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            backButton.setBackgroundResource(R.drawable.comment_top_backbutton_back);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            backButton.setBackgroundDrawable(null);
                            break;
                        case MotionEvent.ACTION_UP:
                            backButton.setBackgroundDrawable(null);
                            // This follows the same exit rule as onKeyUp: a push launch opens
                            // HanduMainActivity first; otherwise the screen just finishes.
                            if (isFromPush) {
                                Intent intent = new Intent();
                                intent.setClass(HanduItemListActivity.this, HanduMainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                finish();
                            }
                            break;
                    }

                    return true;
                }
            });
            backButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 70 / 480, screenWidth * 70 / 480));

            backButton.setPadding(5, 5, 5, 5);
            backButton.setScaleType(ScaleType.FIT_XY);

            ImageView modeButton = (ImageView) findViewById(R.id.handu_itemlist_top_modebutton);
            modeButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            modeButton.setBackgroundResource(R.drawable.comment_top_backbutton_back);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            modeButton.setBackgroundDrawable(null);
                            break;
                        case MotionEvent.ACTION_UP:
                            modeButton.setBackgroundDrawable(null);
                            // Cycles list 0 to grid 1 to picture 2 and back to list 0. The icon
                            // shows the mode just switched to, and changeMode redraws every loaded
                            // item in that mode.
                            if (mode == 0) {
                                mode = 1;
                                modeButton.setImageResource(R.drawable.handu_mode_grid);
                            } else if (mode == 1) {
                                mode = 2;
                                modeButton.setImageResource(R.drawable.handu_mode_pic);
                            } else if (mode == 2) {
                                mode = 0;
                                modeButton.setImageResource(R.drawable.handu_mode_list);
                            }
                            changeMode();
                            break;
                    }

                    return true;
                }
            });
            modeButton.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 70 / 480, screenWidth * 70 / 480));

            modeButton.setPadding(5, 5, 5, 5);
            modeButton.setScaleType(ScaleType.FIT_XY);

            contentLayout = (LinearLayout) findViewById(R.id.handu_itemlist_contentlayout);
            // The first render uses the default mode 1, the grid.
            changeMode();
        }
    }

    /**
     * Hides the more button and shows the spinner, then fetches the next page on a worker thread
     * and posts to moreHandler, which appends it. The fetch reuses the current selectMode and the
     * same category or keyword, so later pages follow the order of the first.
     */
    private void getMore() {
        moreButton.setVisibility(View.GONE);
        moreProgress.setVisibility(View.VISIBLE);
        Thread getMoreThread = new Thread() {
            @Override
            public void run() {
                super.run();

                // The page number assumes full pages of ten: 20 loaded items give 20 / 10 + 1 =
                // page 3, and 10 items give page 2.
                int page = itemList.size() / 10 + 1;
                moreList = null;
                if (action.equals("sort")) {
                    moreList = HanduUtils.getInstance().getItemList(sort.childSortId, selectMode, page);
                } else {
                    moreList = HanduUtils.getInstance().search(keyword, selectMode, page);
                }
                // The message contents are ignored; moreHandler only reacts to its arrival.
                moreHandler.sendEmptyMessage(1);
            }
        };
        getMoreThread.start();
    }

    /**
     * Created as an activity field, so it handles messages on the main thread, where views may be
     * changed.
     */
    Handler moreHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            moreProgress.setVisibility(View.GONE);
            // A null or empty page only hides the spinner; the more button stays hidden, so paging
            // stops.
            if (moreList != null && moreList.size() != 0) {
                // A short page is appended without bringing the more button back, so it is treated
                // as the last page.
                if (moreList.size() < 10) {
                    for (int i = 0; i < moreList.size(); i++) {
                        HanduGoods item = moreList.get(i);
                        itemList.add(item);
                        if (mode == 0) {
                            contentLayout.addView(getListView(item));
                        }
                        if (2 == mode) {
                            contentLayout.addView(getPicView(item));
                        }
                    }
                    // Grid rows pair only the new items with each other. For example, five new
                    // items give rows (0,1), (2,3) and (4), and the last row holds one cell.
                    if (1 == mode) {
                        for (int i = 0; i < moreList.size(); i = i + 2) {
                            if (i % 2 == 0) {
                                LinearLayout layout = new LinearLayout(HanduItemListActivity.this);
                                layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                        LayoutParams.WRAP_CONTENT));
                                layout.setOrientation(LinearLayout.HORIZONTAL);
                                layout.setPadding(0, 10, 0, 10);
                                layout.addView(getGridView(moreList.get(i)));
                                if (i < moreList.size() - 1) {
                                    layout.addView(getGridView(moreList.get(i + 1)));
                                }
                                contentLayout.addView(layout);
                            }
                        }
                    }
                } else if (moreList.size() == 10) {
                    moreButton.setVisibility(View.VISIBLE);
                    for (int i = 0; i < moreList.size(); i++) {
                        HanduGoods item = moreList.get(i);
                        itemList.add(item);
                        if (mode == 0) {
                            contentLayout.addView(getListView(item));
                        }
                        if (2 == mode) {
                            contentLayout.addView(getPicView(item));
                        }
                    }
                    if (1 == mode) {
                        for (int i = 0; i < moreList.size(); i = i + 2) {
                            if (i % 2 == 0) {
                                LinearLayout layout = new LinearLayout(HanduItemListActivity.this);
                                layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                        LayoutParams.WRAP_CONTENT));
                                layout.setOrientation(LinearLayout.HORIZONTAL);
                                layout.setPadding(0, 10, 0, 10);
                                layout.addView(getGridView(moreList.get(i)));
                                if (i < moreList.size() - 1) {
                                    layout.addView(getGridView(moreList.get(i + 1)));
                                }
                                contentLayout.addView(layout);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Receives the result of a sort tab change. changeMode removes the spinner left by
     * resolveSelectClick and draws the new itemList; the more button returns only when that first
     * page has at least ten items.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            changeMode();
            if (itemList != null && itemList.size() >= 10) {
                moreButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Always clears contentLayout first, so it rebuilds from the whole itemList instead of
     * appending. Each mode also sends one event to each statistics library before drawing.
     */
    private void changeMode() {
        contentLayout.removeAllViews();
        switch (mode) {
            case 0:
                StatService.onEvent(this, "显示模式", "List-Mode:ListMode", 1);//百度统计
                MobileProbe.onEvent(this, "显示模式:列表", 1L);//cnzz统计
                setListMode();
                break;
            case 1:
                StatService.onEvent(this, "显示模式", "List-Mode:GridMode", 1);
                MobileProbe.onEvent(this, "显示模式:图标", 1L);//cnzz统计
                setGridMode();
                break;
            case 2:
                StatService.onEvent(this, "显示模式", "List-Mode:PicMode", 1);
                MobileProbe.onEvent(this, "显示模式:大图", 1L);//cnzz统计
                setPicMode();
                break;
        }
    }

    /**
     * Handles a tap on sort tab clickedIndex (0 time, 1 price, 2 sold, 3 comment). It swaps the
     * content for a spinner, updates the highlights, arrows and selectMode, then refetches page 1
     * on a worker thread and hands off to mHandler. Tapping the selected tab flips its direction;
     * tapping another tab selects it with that tab's stored direction.
     */
    private void resolveSelectClick(int clickedIndex) {
        moreButton.setVisibility(View.GONE);
        contentLayout.removeAllViews();
        LinearLayout progressLayout = new LinearLayout(this);
        progressLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressLayout.setGravity(Gravity.CENTER);
        progressLayout.setPadding(0, 100, 0, 0);
        ProgressBar pb = new ProgressBar(this);
        progressLayout.addView(pb);
        contentLayout.addView(progressLayout);

        // The order of this list must match the tab indexes passed by the click listeners.
        ArrayList<LinearLayout> layoutList = new ArrayList<LinearLayout>();
        layoutList.add(timeSelectLayout);
        layoutList.add(priceSelectLayout);
        layoutList.add(soldSelectLayout);
        layoutList.add(commentSelectLayout);

        ArrayList<TextView> textList = new ArrayList<TextView>();
        textList.add(timeTextView);
        textList.add(priceTextView);
        textList.add(soldTextView);
        textList.add(commentTextView);

        // Example: time is selected and timeDown is true. Tapping time again sets timeDown to
        // false, and the checks below then pick selectMode 4.
        if (clickedIndex == tagSelected) {
            switch (clickedIndex) {
                case 0:
                    timeDown = !timeDown;
                    break;
                case 1:
                    priceDown = !priceDown;
                    break;
                case 2:
                    soldDown = !soldDown;
                    break;
                case 3:
                    commentDown = !commentDown;
                    break;
            }
        }

        if (clickedIndex != tagSelected) {
            tagSelected = clickedIndex;
        }

        // Only the selected tab gets the highlighted background, red text and size 14. The other
        // tabs go back to no background, white text and size 12.
        for (int i = 0; i < 4; i++) {
            if (i == tagSelected) {
                layoutList.get(i).setBackgroundResource(R.drawable.handu_button_normal2);
                textList.get(i).setTextColor(Color.RED);
                textList.get(i).setTextSize(14);
            } else {
                layoutList.get(i).setBackgroundColor(0);
                textList.get(i).setTextColor(Color.WHITE);
                textList.get(i).setTextSize(12);
            }
        }

        //arrow images follow each tab's direction; the selected tab also sets selectMode
        if (timeDown == true && tagSelected != 0) {
            timeImageView.setImageResource(R.drawable.handu_arrow_down_normal);
        }
        // tagSelected is always between 0 and 3, so exactly one pressed branch matches across the
        // four tabs. selectMode therefore ends up as one of eight values: time 5 down or 4 up,
        // price 1 or 0, sold 3 or 2, comment 7 or 6.
        if (timeDown == true && tagSelected == 0) {
            timeImageView.setImageResource(R.drawable.handu_arrow_down_pressed);
            selectMode = 5;
        }
        if (timeDown == false && tagSelected != 0) {
            timeImageView.setImageResource(R.drawable.handu_arrow_up_normal);
        }
        if (timeDown == false && tagSelected == 0) {
            timeImageView.setImageResource(R.drawable.handu_arrow_up_pressed);
            selectMode = 4;
        }

        // Price starts with priceDown false. The first tap on the price tab selects it pointing up
        // and sets selectMode 0.
        if (priceDown == true && tagSelected != 1) {
            priceImageView.setImageResource(R.drawable.handu_arrow_down_normal);
        }
        if (priceDown == true && tagSelected == 1) {
            priceImageView.setImageResource(R.drawable.handu_arrow_down_pressed);
            selectMode = 1;
        }
        if (priceDown == false && tagSelected != 1) {
            priceImageView.setImageResource(R.drawable.handu_arrow_up_normal);
        }
        if (priceDown == false && tagSelected == 1) {
            priceImageView.setImageResource(R.drawable.handu_arrow_up_pressed);
            selectMode = 0;
        }

        if (soldDown == true && tagSelected != 2) {
            soldImageView.setImageResource(R.drawable.handu_arrow_down_normal);
        }
        if (soldDown == true && tagSelected == 2) {
            soldImageView.setImageResource(R.drawable.handu_arrow_down_pressed);
            selectMode = 3;
        }
        if (soldDown == false && tagSelected != 2) {
            soldImageView.setImageResource(R.drawable.handu_arrow_up_normal);
        }
        if (soldDown == false && tagSelected == 2) {
            soldImageView.setImageResource(R.drawable.handu_arrow_up_pressed);
            selectMode = 2;
        }

        if (commentDown == true && tagSelected != 3) {
            commentImageView.setImageResource(R.drawable.handu_arrow_down_normal);
        }
        if (commentDown == true && tagSelected == 3) {
            commentImageView.setImageResource(R.drawable.handu_arrow_down_pressed);
            selectMode = 7;
        }
        if (commentDown == false && tagSelected != 3) {
            commentImageView.setImageResource(R.drawable.handu_arrow_up_normal);
        }
        if (commentDown == false && tagSelected == 3) {
            commentImageView.setImageResource(R.drawable.handu_arrow_up_pressed);
            selectMode = 6;
        }

        // The fetch reads selectMode and action after they are set above. itemList is replaced as
        // a whole, not appended to, so pages loaded through getMore are dropped.
        Thread thread = new Thread() {

            @Override
            public void run() {
                super.run();
                if (action.equals("sort")) {
                    // Without a category there is nothing to fetch, and no message is posted.
                    if (sort == null) {
                        return;
                    }
                    itemList = HanduUtils.getInstance().getItemList(sort.childSortId, selectMode, 1);
                } else {
                    itemList = HanduUtils.getInstance().search(keyword, selectMode, 1);
                }
                mHandler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    /**
     * List mode
     */
    private void setListMode() {
        // Adds one row per item in itemList order. An empty list leaves contentLayout empty.
        if (itemList.size() != 0) {
            for (int i = 0; i < itemList.size(); i++) {
                HanduGoods item = itemList.get(i);
                contentLayout.addView(getListView(item));
            }
        }
    }

    /**
     * Builds one list row: a square thumbnail a quarter of the screen wide from imgS, with an
     * on-sale badge in its corner, next to a text column with the name, one of two prices and the
     * market price. At 480 px the row is 140 px high, the image 120 x 120 and the badge 43 x 43.
     * Tapping opens HanduDetailActivity for the item's goodsId.
     */
    private LinearLayout getListView(HanduGoods item) {
        LinearLayout result = new LinearLayout(this);
        result.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT
                , screenWidth / 4 + 20));
        result.setOrientation(LinearLayout.HORIZONTAL);
        result.setPadding(10, 10, 10, 10);

        FrameLayout frame = new FrameLayout(this);
        frame.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, screenWidth / 4));

        ImageView iv = new ImageViewWithBorder(this);
        iv.setLayoutParams(new FrameLayout.LayoutParams(screenWidth / 4, screenWidth / 4));
        iv.setScaleType(ScaleType.FIT_XY);
        ImageUtils imageUtils = ImageUtils.getInstance(this);
        imageUtils.setBitmapToImageView(item.imgS, iv, true);
        frame.addView(iv);

        // The badge is added after the image, so the FrameLayout draws it on top, in its top-left
        // corner.
        if (item.isOnSale) {
            ImageView saleTag = new ImageView(this);
            saleTag.setLayoutParams(new FrameLayout.LayoutParams(screenWidth / 11, screenWidth / 11));
            saleTag.setScaleType(ScaleType.FIT_XY);
            saleTag.setImageResource(R.drawable.handu_onsale_left);
            frame.addView(saleTag);
        }

        LinearLayout textLayout = new LinearLayout(this);
        // Zero width with weight 1 lets the text column take whatever width the thumbnail leaves.
        // Its height is 7/17 of the screen width, e.g. 197 px at 480.
        textLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(0, screenWidth * 7 / 17, 1));
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setPadding(15, 0, 10, 5);

        TextView nameText = new TextView(this);
        nameText.setTextColor(getResources().getColor(R.color.handu_goodlist_word1));
        nameText.setTextSize(14);
        nameText.setText(item.goodsName);
        nameText.setPadding(0, 0, 0, 3);

        // Both price views are built, but only one is added: salePrice when the item is on sale,
        // otherwise price.
        TextView price = new TextView(this);
        price.setTextColor(getResources().getColor(R.color.handu_goodlist_wordred));
        price.setTextSize(14);
        price.setText("特惠价： \u00a5 " + getPriceString(item.price));
        price.setPadding(0, 0, 0, 3);

        TextView priceText = new TextView(this);
        priceText.setTextColor(getResources().getColor(R.color.handu_goodlist_wordred));
        priceText.setTextSize(14);
        priceText.setText("促销价 ： \u00a5 " + getPriceString(item.salePrice));
        priceText.setPadding(0, 0, 0, 3);

        TextView marketPriceText = new TextView(this);
        marketPriceText.setTextColor(getResources().getColor(R.color.handu_goodlist_word2));
        marketPriceText.setTextSize(14);
        marketPriceText.setText("市场价 ： \u00a5 " + getPriceString(item.marketPrice));
        marketPriceText.setPadding(0, 0, 0, 3);

        textLayout.addView(nameText);
        if (item.isOnSale) {
            textLayout.addView(priceText);
        } else {
            textLayout.addView(price);
        }
        textLayout.addView(marketPriceText);

        result.addView(frame);
        result.addView(textLayout);

        result.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only list rows record a click event for each goods item; grid and picture taps
                // go straight to the detail screen.
                MobileProbe.onEvent(null, "goodsId:" + item.goodsId, 1L);//Cnzz统计
                Intent intent = new Intent();
                intent.setClass(HanduItemListActivity.this, HanduDetailActivity.class);
                intent.putExtra("goodsId", item.goodsId);
                startActivity(intent);
            }
        });
        return result;
    }

    /**
     * Steps through itemList two at a time and builds one two-cell row per step. An odd count
     * leaves one cell in the final row; for example, seven items give four rows, and the last
     * holds item 6.
     */
    private void setGridMode() {
        if (itemList.size() != 0) {
            for (int i = 0; i < itemList.size(); i = i + 2) {
                if (i % 2 == 0) {
                    LinearLayout layout = new LinearLayout(this);
                    layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    layout.setPadding(0, 10, 0, 10);
                    layout.addView(getGridView(itemList.get(i)));
                    if (i < itemList.size() - 1) {
                        layout.addView(getGridView(itemList.get(i + 1)));
                    }
                    contentLayout.addView(layout);
                }
            }
        }
    }

    /**
     * Builds one grid cell half the screen wide, holding a square imgM image of half the width
     * minus 20. With 10 px side padding the image fills the cell, e.g. a 240 px cell and a 220 px
     * image at 480. The badge is an eighth of the width, 60 px at 480.
     */
    private LinearLayout getGridView(final HanduGoods item) {
        LinearLayout result = new LinearLayout(this);
        result.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, LayoutParams.WRAP_CONTENT));
        result.setOrientation(LinearLayout.VERTICAL);
        result.setPadding(10, 10, 10, 0);

        FrameLayout frame = new FrameLayout(this);
        frame.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2 - 20, screenWidth / 2 - 20));

        ImageView iv = new ImageViewWithBorder(this);
        iv.setScaleType(ScaleType.FIT_XY);
        ImageUtils imageUtils = ImageUtils.getInstance(this);
        imageUtils.setBitmapToImageView(item.imgM, iv, true);
        iv.setLayoutParams(new FrameLayout.LayoutParams(screenWidth / 2 - 20, screenWidth / 2 - 20));
        frame.addView(iv);

        if (item.isOnSale) {
            ImageView saleTag = new ImageView(this);
            saleTag.setLayoutParams(new FrameLayout.LayoutParams(screenWidth / 8, screenWidth / 8));
            saleTag.setScaleType(ScaleType.FIT_XY);
            saleTag.setImageResource(R.drawable.handu_onsale_left);
            frame.addView(saleTag);
        }

        // Shared by all the text views so they match the image width and centre under it.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(screenWidth / 2 - 20, LayoutParams.WRAP_CONTENT);

        // The name stays on one line and scrolls as a marquee that repeats without limit (-1)
        // instead of wrapping to more lines.
        TextView nameText = new AlwaysMarqueeTextView(this);
        nameText.setTextColor(getResources().getColor(R.color.handu_goodlist_word1));
        nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        nameText.setTextSize(14);
        nameText.setText(item.goodsName);
        nameText.setPadding(0, 5, 0, 2);
        nameText.setLayoutParams(p);
        nameText.setGravity(Gravity.CENTER_HORIZONTAL);
        nameText.setSingleLine(true);
        nameText.setMarqueeRepeatLimit(-1);

        TextView price = new TextView(this);
        price.setTextColor(getResources().getColor(R.color.handu_goodlist_wordred));
        price.setTextSize(14);
        price.setText("特惠价： \u00a5 " + getPriceString(item.price));
        price.setPadding(0, 0, 0, 2);
        price.setLayoutParams(p);
        price.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView priceText = new TextView(this);
        priceText.setTextColor(getResources().getColor(R.color.handu_goodlist_wordred));
        priceText.setTextSize(14);
        priceText.setText("促销价 ： \u00a5 " + getPriceString(item.salePrice));
        priceText.setPadding(0, 0, 0, 2);
        priceText.setLayoutParams(p);
        priceText.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView marketPriceText = new TextView(this);
        marketPriceText.setTextColor(getResources().getColor(R.color.handu_goodlist_word2));
        marketPriceText.setTextSize(14);
        marketPriceText.setText("市场价 ： \u00a5 " + getPriceString(item.marketPrice));
        marketPriceText.setLayoutParams(p);
        marketPriceText.setGravity(Gravity.CENTER_HORIZONTAL);

        result.addView(frame);
        result.addView(nameText);
        if (item.isOnSale) {
            result.addView(priceText);
        } else {
            result.addView(price);
        }
        result.addView(marketPriceText);

        result.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HanduItemListActivity.this, HanduDetailActivity.class);
                intent.putExtra("goodsId", item.goodsId);
                startActivity(intent);
            }
        });
        return result;
    }

    /**
     * Large picture mode
     */
    private void setPicMode() {
        // Adds one full-width picture card per item, in itemList order.
        if (itemList.size() != 0) {
            for (int i = 0; i < itemList.size(); i++) {
                HanduGoods item = itemList.get(i);
                contentLayout.addView(getPicView(item));
            }
        }
    }

    /**
     * Builds a square card as wide as the screen. A FrameLayout holds the imgL image, the screen
     * width minus 40 on each side, and over it a coloured strip with the name, one price and the
     * market price. At 480 px the image is 440 x 440, and an on-sale badge of 60 x 60 is added.
     */
    private LinearLayout getPicView(HanduGoods item) {
        LinearLayout result = new LinearLayout(this);
        result.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
        result.setOrientation(LinearLayout.VERTICAL);
        result.setPadding(20, 10, 20, 10);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - 40, screenWidth - 40));

        ImageView iv = new ImageViewWithBorder(this);
        iv.setScaleType(ScaleType.FIT_XY);
        ImageUtils imageUtils = ImageUtils.getInstance(this);
        imageUtils.setBitmapToImageView(item.imgL, iv, true);
        iv.setLayoutParams(new FrameLayout.LayoutParams(screenWidth - 40, screenWidth - 40));

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        FrameLayout frame = new FrameLayout(this);
        // Gravity.BOTTOM places this strip at the foot of the image inside frameLayout.
        frame.setLayoutParams(new FrameLayout.LayoutParams(screenWidth - 40, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout textLayout = new LinearLayout(this);
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - 40, LayoutParams.WRAP_CONTENT));
        textLayout.setBackgroundColor(getResources().getColor(R.color.handu_goodlist_gridback));
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setPadding(10, 0, 0, 3);
        frame.addView(textLayout);

        // The badge goes into the strip's frame with Gravity.RIGHT, so it sits at the top right of
        // the text strip, not of the image.
        if (item.isOnSale) {
            ImageView saleTag = new ImageView(this);
            saleTag.setLayoutParams(new FrameLayout.LayoutParams(screenWidth / 8, screenWidth / 8, Gravity.RIGHT));
            saleTag.setScaleType(ScaleType.FIT_XY);
            saleTag.setImageResource(R.drawable.handu_onsale_right);
            frame.addView(saleTag);
        }

        TextView nameText = new AlwaysMarqueeTextView(this);
        nameText.setTextColor(Color.WHITE);
        nameText.setTextSize(14);
        nameText.setText(item.goodsName);
        nameText.setPadding(0, 5, 0, 2);
        nameText.setLayoutParams(p);
        nameText.setGravity(Gravity.LEFT);
        nameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        nameText.setSingleLine(true);
        nameText.setMarqueeRepeatLimit(-1);


        TextView price = new TextView(this);
        price.setTextColor(Color.RED);
        price.setTextSize(14);
        price.setText("特惠价： \u00a5 " + getPriceString(item.price));
        price.setPadding(0, 0, 0, 2);
        price.setLayoutParams(p);
        price.setGravity(Gravity.LEFT);

        TextView priceText = new TextView(this);
        priceText.setTextColor(Color.RED);
        priceText.setTextSize(14);
        priceText.setText("促销价 ： \u00a5 " + getPriceString(item.salePrice));
        priceText.setPadding(0, 0, 0, 2);
        priceText.setLayoutParams(p);
        priceText.setGravity(Gravity.LEFT);

        TextView marketPriceText = new TextView(this);
        marketPriceText.setTextColor(getResources().getColor(R.color.handu_goodlist_word3));
        marketPriceText.setTextSize(14);
        marketPriceText.setText("市场价 ： \u00a5 " + getPriceString(item.marketPrice));
        marketPriceText.setLayoutParams(p);
        marketPriceText.setGravity(Gravity.LEFT);

        textLayout.addView(nameText);
        if (item.isOnSale) {
            textLayout.addView(priceText);
        } else {
            textLayout.addView(price);
        }
        textLayout.addView(marketPriceText);

        // The image is added first and the strip second, so the strip is drawn over the picture.
        frameLayout.addView(iv);
        frameLayout.addView(frame);
        result.addView(frameLayout);

        result.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HanduItemListActivity.this, HanduDetailActivity.class);
                intent.putExtra("goodsId", item.goodsId);
                startActivity(intent);
            }
        });
        return result;
    }

    /**
     * Formats with at least one integer digit, exactly two decimals and no grouping separators: 5
     * gives "5.00", 0.5 gives "0.50" and 1234.5 gives "1234.50".
     */
    private String getPriceString(float price) {
        String s = new String();
        DecimalFormat fnum = new DecimalFormat("##0.00");
        s = fnum.format(price);
        return s;
    }

    /**
     * Handles the back key on release and returns true, so the default back handling does not also
     * run; other keys go to the superclass. Exit follows the same isFromPush rule as the on-screen
     * back button.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFromPush) {
                Intent intent = new Intent();
                intent.setClass(this, HanduMainActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }
}
