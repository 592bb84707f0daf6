/*
 * Shows a summary card for each of three message categories, types 1, 2 and 3 from the server,
 * each with an unread badge, time, header and latest entry, inside a pull-to-refresh scroll view.
 * loadData shows the loading view and queues one request. messagesListener parses the reply into
 * the messages field, and showMessages rebuilds the cards from it and stores in preferences
 * whether any category has unread items. Tapping a card opens the list screen for that type with
 * the card's current header as title, and a RESULT_OK from it finishes this screen with RESULT_OK
 * as well. Data is reloaded on create, on pull and on every resume.
 */
package com.brabera.zaishengzhan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.brabera.zaishengzhan.R;
import com.brabera.zaishengzhan.ZaishenghuoApplication;
import com.brabera.zaishengzhan.display.ApiConfig;
import com.brabera.zaishengzhan.display.DeviceUtils;
import com.brabera.zaishengzhan.display.ImageOptions;
import com.brabera.zaishengzhan.json.AppPreferences;
import com.brabera.zaishengzhan.json.JsonParser;
import com.brabera.zaishengzhan.request.ApiRequests;
import com.brabera.zaishengzhan.data.json.MainMessages;
import com.brabera.zaishengzhan.utils.FormatUtils;
import com.brabera.zaishengzhan.utils.ToastUtils;
import com.brabera.zaishengzhan.views.DragRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MessageCenterActivity extends BaseActivity implements DragRefreshScrollView.RefreshListener {
    private ImageView promotionsImage;
    private ImageView weeklyImage;
    /**
     * Last parsed reply; showMessages reads this field, so it must be set before that call.
     */
    private MainMessages messages;
    private LinearLayout promotionsLayout;
    private LinearLayout weeklyLayout;
    private LinearLayout systemLayout;

    private TextView promotionsCount;
    private TextView systemCount;
    private TextView promotionsTitle;
    private TextView promotionsTime;
    private TextView weeklyCount;
    private TextView weeklyTitle;
    private TextView weeklyTime;
    private TextView systemTime;

    private TextView promotionsHeader;
    private TextView weeklyHeader;
    private TextView systemHeader;
    /**
     * Unread state per category, kept across loads: a category missing from a later reply keeps
     * its previous value, and saveUnreadFlag combines all three.
     */
    private boolean hasPromotionsUnread;
    private boolean hasWeeklyUnread;
    private boolean hasSystemUnread;

    /**
     * The loading view and the pull indicator are both closed first, so neither stays up whatever
     * the reply holds; a null parse result changes nothing else.
     */
    private Response.Listener<String> messagesListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            loadingView.hide();
            refreshScrollView.finishRefresh();
            if (FormatUtils.isBlank(response)) {
                ToastUtils.showToastById(MessageCenterActivity.this, R.string.net_error);
                loadingFailView.show();
            } else {
                messages = JsonParser.parseAs(response, MainMessages.class);
                if (messages != null) {
                    if (messages.success)
                        showMessages();
                    else {
                        // errorCode 401 clears the local login through logout, shows the message
                        // and closes the screen; any other error only shows the message.
                        if (messages.errorCode == 401) {
                            ZaishenghuoApplication.instance.logout();
                            ToastUtils.showToast(MessageCenterActivity.this, messages.msg);
                            finish();
                        } else
                            ToastUtils.showToast(MessageCenterActivity.this, messages.msg);
                    }
                }
            }
        }
    };

    private void initViews() {
        refreshScrollView = (DragRefreshScrollView) findViewById(R.id.outScrollView);
        // The message layout is inflated with no parent and added to the scroll view, so the
        // findViewById calls below only find its views after this line.
        refreshScrollView.addInnerView(LayoutInflater.from(this).inflate(R.layout.activity_message_center, null));
        refreshScrollView.finishRefresh();
        refreshScrollView.setonRefreshListener(this);

        initTitleAndLoading();
        titleBar.setCenterTitle(getString(R.string.message_center));

        // Tapping the failure view retries through loadData, the same path as a pull.
        loadingFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadData();
            }
        });

        promotionsCount = (TextView) findViewById(R.id.tvPromotionsCount);
        weeklyCount = (TextView) findViewById(R.id.tvWeeklyPublicationCount);
        systemCount = (TextView) findViewById(R.id.tvSystemMsgCount);

        promotionsTitle = (TextView) findViewById(R.id.tvPromotionsTitle);
        weeklyTitle = (TextView) findViewById(R.id.tvWeeklyPublicationTitle);

        promotionsLayout = (LinearLayout) findViewById(R.id.llPromotions);
        weeklyLayout = (LinearLayout) findViewById(R.id.llWeeklyPublications);
        systemLayout = (LinearLayout) findViewById(R.id.llSystemMsg);
        promotionsTime = (TextView) findViewById(R.id.tvPromotionsTime);
        weeklyTime = (TextView) findViewById(R.id.tvWeeklyPublicationTime);
        systemTime = (TextView) findViewById(R.id.tvSystemMsgTime);
        promotionsImage = (ImageView) findViewById(R.id.ivPromotions);
        // Height is screen width divided by 1.98, truncated to int: on a 1080-pixel-wide screen
        // that gives 545 pixels, used for both banner images.
        promotionsImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (DeviceUtils.getScreenWidth() / 1.98)));
        weeklyImage = (ImageView) findViewById(R.id.ivWeeklyPublications);
        weeklyImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (DeviceUtils.getScreenWidth() / 1.98)));

        promotionsHeader = (TextView) findViewById(R.id.defPromoTitle);
        weeklyHeader = (TextView) findViewById(R.id.defWeeklyTitle);
        systemHeader = (TextView) findViewById(R.id.defSystemTitle);

        // Each card opens MessageListActivity with the same type number the server used for it (1,
        // 2 or 3) and the header text as title; request code 0 is not checked when the result
        // comes back.
        promotionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageCenterActivity.this, MessageListActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("title", promotionsHeader.getText().toString());
                startActivityForResult(intent, 0);
            }
        });

        weeklyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageCenterActivity.this, MessageListActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("title", weeklyHeader.getText().toString());
                startActivityForResult(intent, 0);
            }
        });

        systemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageCenterActivity.this, MessageListActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("title", systemHeader.getText().toString());
                startActivityForResult(intent, 0);
            }
        });

    }

    private void saveUnreadFlag() {
        // Stored under "newMsgFlag2" as true if any category has unread items, for example
        // promotions 0, weekly 2 and system 0 gives true.
        AppPreferences.getInstance(this).putBoolean("newMsgFlag2", hasPromotionsUnread || hasWeeklyUnread || hasSystemUnread);
    }

    @Override
    protected void loadData() {
        loadingView.show();
        requestQueue.add(ApiRequests.getMainMessage(messagesListener, this.getToken(), errorListener));
    }

    @Override
    public void onRefresh() {
        // A pull and the resume hook both go through the same full reload.
        loadData();
    }

    protected void showMessages() {
        if (messages != null) {
            // All three cards are hidden first and each is shown again only when its type appears
            // in obj, so a category absent from the reply stays hidden; entries with other types
            // are skipped.
            promotionsLayout.setVisibility(View.GONE);
            weeklyLayout.setVisibility(View.GONE);
            systemLayout.setVisibility(View.GONE);

            // With an empty list the cards stay hidden, empty view type 5 is shown, and the unread
            // flag in preferences is left as it was.
            if (messages.obj.isEmpty()) {
                emptyView.showEmptyType(5);
                emptyView.setEmptyText(R.string.empty_message);
            } else {
                emptyView.hide();
                for (MainMessages.MessageItem message : messages.obj) {
                    if (message.type == 1) {
                        // A count of 0 or below hides the badge and clears the flag; a count of 3
                        // shows the badge with "3".
                        if (message.unread <= 0) {
                            promotionsCount.setVisibility(View.GONE);
                            hasPromotionsUnread = false;
                        } else {
                            hasPromotionsUnread = true;
                            promotionsCount.setVisibility(View.VISIBLE);
                            promotionsCount.setText(String.valueOf(message.unread));
                        }
                        promotionsTime.setText(String.valueOf(message.date));
                        // Promotions images use the msgCenterOptions display options; the weekly
                        // image below uses the loader's defaults.
                        ImageLoader.getInstance().displayImage(ApiConfig.resolveImageUrl(message.latestMsg.image, true), promotionsImage, ImageOptions.getInstance().msgCenterOptions);
                        // The header only changes for a non-blank title that differs from the
                        // current text, so a blank title keeps the header already shown.
                        if (!FormatUtils.isBlank(message.title)) {
                            if (!promotionsHeader.getText().equals(message.title))
                                promotionsHeader.setText(message.title);
                        }
                        promotionsTitle.setText(message.latestMsg.title);

                        promotionsLayout.setVisibility(View.VISIBLE);
                    } else if (message.type == 2) {
                        if (message.unread <= 0) {
                            weeklyCount.setVisibility(View.GONE);
                            hasWeeklyUnread = false;
                        } else {
                            hasWeeklyUnread = true;
                            weeklyCount.setVisibility(View.VISIBLE);
                            weeklyCount.setText(String.valueOf(message.unread));
                        }
                        // The count text is set again after the branch, so even a hidden badge
                        // holds the latest number, such as "0".
                        weeklyCount.setText(String.valueOf(message.unread));
                        weeklyTime.setText(String.valueOf(message.date));
                        ImageLoader.getInstance().displayImage(ApiConfig.resolveImageUrl(ApiConfig.resolveImageUrl(message.latestMsg.image, true), true), weeklyImage);
                        if (!FormatUtils.isBlank(message.title)) {
                            if (!weeklyHeader.getText().equals(message.title))
                                weeklyHeader.setText(message.title);
                        }
                        weeklyTitle.setText(message.latestMsg.title);

                        weeklyLayout.setVisibility(View.VISIBLE);
                    } else if (message.type == 3) {
                        // The system card has no image or latest-entry title, only badge, time and
                        // header.
                        if (message.unread <= 0) {
                            systemCount.setVisibility(View.GONE);
                            hasSystemUnread = false;
                        } else {
                            hasSystemUnread = true;
                            systemCount.setVisibility(View.VISIBLE);
                            systemCount.setText(String.valueOf(message.unread));
                        }
                        systemCount.setText(String.valueOf(message.unread));
                        systemTime.setText(String.valueOf(message.date));
                        if (!FormatUtils.isBlank(message.title)) {
                            if (!systemHeader.getText().equals(message.title))
                                systemHeader.setText(message.title);
                        }

                        systemLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Called once after the loop, so the saved flag reflects every category of this
                // reply together.
                saveUnreadFlag();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a RESULT_OK from a list screen on to this screen's caller and closes this screen.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.refresh_white_back, true);
        initViews();
        // onResume runs right after onCreate and calls onRefresh too, so a request is queued from
        // both places on first start.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the counts each time the user comes back from a list screen.
        onRefresh();
    }
}
