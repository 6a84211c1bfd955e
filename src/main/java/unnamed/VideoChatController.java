/*
 * Runs the video-call screen: it binds views from a root view on first use, routes the two video
 * streams into a large and a small preview, and swaps them when the small preview is tapped. When
 * the call enters the VIDEO state, a one-second timer drives the clock text; at the start of each
 * minute the calling side pays a fixed cost and refreshes its balance, while the answering side
 * refreshes its income five seconds later. Gifts go from a lazily inflated panel to a server
 * charge, then to an IM custom message to the peer, and incoming gift or income messages trigger
 * the animation and an income refresh. callCid and the two uid fields are shared by every server
 * request, and endCall cancels both timers and unregisters the message observer; a cancelled
 * java.util.Timer rejects new tasks.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crashlytics.android.Crashlytics;
import com.telbenex.main.avchat.services.AVChatService;
import com.telbenex.main.common.dtos.Data;
import com.telbenex.main.common.dtos.Gift;
import com.telbenex.main.common.dtos.GiftList;
import com.telbenex.main.common.dtos.Income;
import com.telbenex.main.common.dtos.QueryCid;
import com.telbenex.main.common.dtos.Response;
import com.telbenex.main.common.dtos.UserInfo;
import com.telbenex.main.login.services.LoginService;
import com.telbenex.main.profile.services.ProfileService;
import com.telbenex.main.setting.services.SettingService;
import com.mijian.main.R;
import com.netease.nim.uikit.attachs.GiftAttachment;
import com.netease.nim.uikit.attachs.IncomeAttachment;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoRender;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as the single click listener for every button it binds, dispatching on view id in onClick;
 * call-control actions such as hang-up and camera switch are forwarded to the CallListener.
 */
public class VideoChatController implements View.OnClickListener {
    private static final String TAG = VideoChatController.class.getSimpleName();

    // container
    private FrameLayout smallSizePreviewLayout;
    /**
     * Container the small renderer is added to; smallSizePreviewLayout is the frame around it that
     * receives the tap-to-swap touches.
     */
    private LinearLayout smallSizePreview;

    /**
     * Cast to TextView in showCameraHint, so the layout must supply a TextView for this id.
     */
    private View notificationView;
    private TextView callFinish;
    private TextView renewButton;
    private TextView timeText;
    /**
     * Inflated once by ensureGiftLayout; after that giftLayout is non-null and the stub is no
     * longer used.
     */
    private ViewStub giftLayoutStub;
    private LinearLayout giftLayout;
    private TextView incomeText;
    private TextView girlGiftText;
    private FrameLayout fragmentContainer;

    /**
     * Overlays shown or hidden only by updateMaskVisibility, one per preview.
     */
    private View largeMask;
    private View smallMask;
    /**
     * Shown on the answering side; its state is read directly through isBlurEnabled.
     */
    private CheckBox blurCheckBox;
    private LinearLayout checkboxContainer;
    private RelativeLayout chargeContainer;
    /**
     * Shown on the calling side; its listener ignores the checked state and flips audioMuted
     * instead.
     */
    private CheckBox blurSelfCheckBox;
    private LinearLayout checkboxContainerSelf;

    private int giftIcons[] = {
            R.mipmap.ic_money_1,
            R.mipmap.ic_money_2,
            R.mipmap.ic_money_3,
            R.mipmap.ic_money_4,
            R.mipmap.ic_money_5,
            R.mipmap.ic_money_6,
            R.mipmap.ic_money_7,
            R.mipmap.ic_money_8,
    };

    /**
     * localRender is always attached to the small preview and remoteRender to the large one;
     * swapRenderers moves streams between them instead of moving the views.
     */
    private AVChatVideoRender localRender;
    private AVChatVideoRender remoteRender;

    /**
     * Guards initViews so view lookup and listener wiring run at most once per controller.
     */
    private boolean initialized = false;

    private View rootView;
    private CallSession callSession;
    private Context context;

    // data status
    private boolean largePreviewIsMain = true;
    private boolean pendingSmallCover = false;
    /**
     * Remembers that the camera-off notice is active, so swapPreviews can show it again on the new
     * layout.
     */
    private boolean pendingCameraOff = false;

    private Handler handler;

    /**
     * Used to post UI work from the Timer threads and the delayed reveal of the hang-up button.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only when INCOMING_VIDEO_CALLING is seen; it decides whether this side pays per minute
     * and sends gifts (false) or earns income and only receives gifts (true).
     */
    private boolean isIncoming = false;

    // 时间计时器
    private long elapsedSeconds = 0;
    /**
     * Starts at -1 so the first tick, where minute is 0, already counts as a new minute and
     * triggers the first charge or income refresh.
     */
    private long lastMinute = -1;
    private CallListener callListener;

    private TextView balanceText;
    private TextView chargeButton;
    private TextView girlGiftMessageText;

    /**
     * Held in hundredths and divided by 100 for display, so 1250 shows as 12.50.
     */
    private Float balance = 0f;
    /**
     * Latched true by refreshBalance once the balance is 600 or more and never cleared here, so
     * the low-balance dialog only appears after the balance has been at that level at least once.
     */
    private boolean hasEnoughBalance = false;

    /**
     * Tasks on these timers run on each Timer's own thread, which is why UI updates from them go
     * through mainHandler.
     */
    private Timer tickTimer = new Timer();
    private Timer incomeTimer = new Timer();
    private ImageView animationView;
    private LinearLayout animationTabContainer;

    private GiftTabManager giftAnimationTabs;

    private GiftAnimator giftAnimator = new GiftAnimator();
    private Boolean audioMuted = false;
    private Boolean cameraPaused = false;
    /**
     * Filled once by loadGiftList; positions 0 to 7 map to the eight money slots and to the index
     * passed to onGiftSelected.
     */
    private List<Gift> giftList;
    private TextView moneyText1;
    private TextView moneyText2;
    private TextView moneyText3;
    private TextView moneyText4;
    private TextView moneyText5;
    private TextView moneyText6;
    private TextView moneyText7;
    private TextView moneyText8;
    /**
     * Cached after the first successful lookup in showGiftAnimation so later gifts skip the
     * user-info request.
     */
    private NimUserInfo peerUserInfo;
    /**
     * Required by start, end, income and gift requests; while empty, startCallRecord, endCall's
     * server request and refreshIncome skip their requests.
     */
    private String callCid;
    /**
     * secondUid is the account shown in the small preview and firstUid the one in the large
     * preview; a tap swaps them.
     */
    private String secondUid;
    private String firstUid;
    /**
     * Cached result of getPeerUid; stays empty until one of its resolution paths succeeds.
     */
    private String peerUid;

    /**
     * Only creates the two renderers and a main-looper handler; views are not looked up until
     * initViews runs from a state change or a show call.
     */
    public VideoChatController(Context context, CallSession aCallSession, View aRootView,
                               CallListener aCallListener) {
        this.context = context;
        this.callSession = aCallSession;

        // 预览layout
        rootView = aRootView;
        handler = new Handler(context.getMainLooper());
        // 视频画面
        localRender = new AVChatVideoRender(context);
        remoteRender = new AVChatVideoRender(context);

        this.callListener = aCallListener;
    }

    /**
     * When rootView is null no views are bound and initialized stays false, so the method still
     * reaches observeMessages on each such call; once initialized it returns before registering
     * again.
     */
    private void initViews() {
        if (initialized) {
            return;
        }
        if (rootView != null) {
            smallSizePreviewLayout = rootView.findViewById(R
                    .id.small_size_preview_layout);
            smallSizePreview = rootView.findViewById(R.id.small_size_preview);
            smallSizeCoverImage = rootView.findViewById(R.id.smallSizePreviewCoverImg);

            // Taps on the small frame go to touchListener, which swaps the previews.
            smallSizePreviewLayout.setOnTouchListener(touchListener);

            // Play Panel
            largeSizePreview = rootView.findViewById(R.id.large_size_preview);
            notificationView = rootView.findViewById(R.id.notificationLayout);

            callFinish = rootView.findViewById(R.id.reject);
            reverseCameraButton = rootView.findViewById(R.id.reverse_camera);
            sendMoneyButton = rootView.findViewById(R.id.send_money);
            renewButton = rootView.findViewById(R.id.renew);

            timeText = rootView.findViewById(R.id.time);
            giftLayoutStub = rootView.findViewById(R.id.send_gift_layout);
            incomeText = rootView.findViewById(R.id.income);
            girlGiftText = rootView.findViewById(R.id.girl_gift);
            fragmentContainer = rootView.findViewById(R.id.fragment);
            largeMask = rootView.findViewById(R.id.large_mask);
            smallMask = rootView.findViewById(R.id.small_mask);
            blurCheckBox = rootView.findViewById(R.id.blur_checkbox);
            checkboxContainer = rootView.findViewById(R.id.checkbox_container);
            blurSelfCheckBox = rootView.findViewById(R.id.blur_checkbox_self);
            checkboxContainerSelf = rootView.findViewById(R.id.checkbox_container_self);
            animationView = rootView.findViewById(R.id.animation_view);

            // All of these buttons share onClick, which tells them apart by id.
            sendMoneyButton.setOnClickListener(this);
            renewButton.setOnClickListener(this);
            callFinish.setOnClickListener(this);
            reverseCameraButton.setOnClickListener(this);
            largeSizePreview.setOnClickListener(this);
            girlGiftText.setOnClickListener(this);
            blurSelfCheckBox.setOnCheckedChangeListener(selfBlurCheckListener);
            blurCheckBox.setOnCheckedChangeListener(blurCheckListener);

            animationTabContainer = rootView.findViewById(R.id.animation_tab_container);

            // Receives the container that shows gift notices with the sender's user info.
            giftAnimationTabs = new GiftTabManager(animationTabContainer);

            initialized = true;
        }

        observeMessages(true);
    }

    /**
     * Recomputes the masks with isCameraOrNet false, so the mask goes over whichever preview
     * currently shows the peer.
     */
    private CompoundButton.OnCheckedChangeListener blurCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateMaskVisibility(isBlurEnabled(), false);
        }
    };

    /**
     * Calls toggleAudioMute rather than reading isChecked, so the flag and checkbox only stay
     * paired while every change passes through here.
     */
    private CompoundButton.OnCheckedChangeListener selfBlurCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            toggleAudioMute();
        }
    };

    /**
     * Blur is on when any of the three sources is set: the answering-side checkbox, the mute flag
     * or a paused camera.
     */
    private boolean isBlurEnabled() {
        return blurCheckBox.isChecked() || audioMuted || cameraPaused;
    }

    /**
     * true registers messageObserver with the IM service and false removes it; endCall passes
     * false.
     */
    private void observeMessages(boolean flag) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, flag);
    }

    /**
     * With isCameraOrNet false the mask goes over the preview showing the peer account; with true
     * it goes over the preview showing the other, non-peer account. Example with true: firstUid is
     * the peer in the large view and secondUid is the own account in the small view; only the
     * second branch matches, so smallMask follows play and largeMask is hidden. If neither uid
     * matches a branch, both masks keep their current visibility.
     */
    private void updateMaskVisibility(boolean play, boolean isCameraOrNet) {
        if (isCameraOrNet) {
            if (firstUid != null && !firstUid.equals(callSession.getPeerAccount())) {
                smallMask.setVisibility(View.GONE);
                largeMask.setVisibility(play ? View.VISIBLE : View
                        .GONE);
            }

            if (secondUid != null && !secondUid.equals(callSession.getPeerAccount())) {
                smallMask.setVisibility(!play ? View.GONE : View.VISIBLE);
                largeMask.setVisibility(View.GONE);
            }
        } else {
            if (firstUid != null && firstUid.equals(callSession.getPeerAccount())) {
                smallMask.setVisibility(View.GONE);
                largeMask.setVisibility(play ? View.VISIBLE : View
                        .GONE);
            }

            if (secondUid != null && secondUid.equals(callSession.getPeerAccount())) {
                smallMask.setVisibility(!play ? View.GONE : View.VISIBLE);
                largeMask.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The cover image is hidden whenever a renderer is attached to the small preview and shown by
     * showSmallCover.
     */
    private ImageView smallSizeCoverImage;
    private LinearLayout largeSizePreview;
    private ImageView reverseCameraButton;
    private TextView sendMoneyButton;

    /**
     * Views are initialized only for video states, so notificationView and the buttons are null
     * until one arrives. The VIDEO branch relies on INCOMING_VIDEO_CALLING having arrived first to
     * pick the answering-side layout. setRootVisible runs for every state, including non-video
     * ones.
     */
    public void onCallStateChanged(CallState state) {
        if (CallState.isVideoState(state)) {
            initViews();
        }

        switch (state) {
            case VIDEO:
                notificationView.setVisibility(View.GONE);

                // Calling side: charge, gift and self-blur controls, plus the server call record,
                // which needs callCid to have been set already.
                if (!isIncoming) {
                    renewButton.setVisibility(View.VISIBLE);
                    sendMoneyButton.setVisibility(View.VISIBLE);
                    checkboxContainerSelf.setVisibility(View.VISIBLE);
                    checkboxContainer.setVisibility(View.GONE);
                    startCallRecord();
                } else {
                    girlGiftText.setVisibility(View.VISIBLE);
                    incomeText.setVisibility(View.VISIBLE);
                    checkboxContainer.setVisibility(View.VISIBLE);
                    checkboxContainerSelf.setVisibility(View.GONE);

                    // The answering side cannot hang up from this button for the first 60 seconds
                    // (60 * 1000 ms); the delayed post shows it again.
                    callFinish.setVisibility(View.GONE);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callFinish.setVisibility(View.VISIBLE);
                        }
                    }, 60 * 1000);
                }

                // Starts the clock and the per-minute billing or income refresh.
                startTimer();

                break;
            case OUTGOING_VIDEO_CALLING:
                // Case 3 sets the waiting text but does not change the notice's visibility.
                showCameraHint(3);
                // While ringing, the caller's own camera goes into the small preview.
                showPreviewVideo(CurrentUser.getAccount());
                break;
            case INCOMING_VIDEO_CALLING:
                isIncoming = true;
                break;
            default:
                break;
        }

        setRootVisible(true);

    }

    /**
     * Instance entry point for the static upload.
     */
    public void uploadLog() {
        uploadLogFile();
    }

    public void setCallCid(String cid) {
        callCid = cid;
    }

    /**
     * Only the answering side looks the cid up from the server; the calling side must supply it
     * through setCallCid. A null response or missing data leaves callCid unchanged, and request
     * errors are ignored.
     */
    public void fetchCallCid(String imId) {
        if (isIncoming) {
            ArrayMap map = new ArrayMap<String, String>();
            map.put("token", AccountManager.INSTANCE.getToken());
            map.put("s_im", imId);
            map.put("os", "android");
            map.put("version", "1.4.0.2");

            ApiClient.INSTANCE.getRetrofit().create(ProfileService.class).queryCid(map).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response<QueryCid>>() {
                        @Override
                        public void call(Response<QueryCid> response) {
                            if (response == null || response.getData() == null) {
                                return;
                            }
                            callCid = response.getData().getCid();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * An empty account returns without calling back; on success only the first returned user is
     * passed on, and failures or exceptions never invoke the callback.
     */
    private void fetchPeerUserInfo(String accountId, final NimUserInfoCallback callback) {
        if (TextUtils.isEmpty(accountId)) {
            return;
        }

        List<String> accounts = new ArrayList<>();
        accounts.add(accountId);
        NIMClient.getService(UserService.class).fetchUserInfo(accounts)
                .setCallback(new RequestCallback<List<NimUserInfo>>() {
                    @Override
                    public void onSuccess(List<NimUserInfo> param) {
                        if (param == null || param.isEmpty()) {
                            return;
                        }

                        NimUserInfo nimUserInfo = param.get(0);
                        if (callback != null) {
                            callback.onUserInfo(nimUserInfo);
                        }
                    }

                    @Override
                    public void onFailed(int code) {

                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });
    }

    /**
     * 视频参数设置
     */
    protected void setVideoFrameFilter(boolean useYuv) {
        // Writes the flag into the AV chat parameters; showRemoteVideo passes true before setting
        // up the large renderer.
        AVChatParameters parameters = new AVChatParameters();
        parameters.setBoolean(AVChatParameters.KEY_VIDEO_FRAME_FILTER, useYuv);
        AVChatManager.getInstance().setParameters(parameters);
    }

    // 获得通话窗口
    public void showRemoteVideo(String uid) {
        // Records which account the large preview shows; touchListener and updateMaskVisibility
        // depend on it.
        firstUid = uid;

        initViews();

        setVideoFrameFilter(true);

        // When the uid is the own account the local capture is routed to remoteRender, so the
        // large view can show either side's stream.
        if (CurrentUser.getAccount().equals(uid)) {
            AVChatManager.getInstance().setupLocalVideoRender(remoteRender, false, 2);
        } else {
            AVChatManager.getInstance().setupRemoteVideoRender(uid, remoteRender, false, 2);
        }
        attachLargeVideo(remoteRender);
    }

    // 获得预览窗口
    public void showPreviewVideo(String uid) {
        // Records which account the small preview shows; it is the reference swapRenderers
        // compares against.
        secondUid = uid;
        initViews();
        smallSizePreviewLayout.setVisibility(View.VISIBLE);
        if (CurrentUser.getAccount().equals(uid)) {
            AVChatManager.getInstance().setupLocalVideoRender(localRender, false, 2);
        } else {
            AVChatManager.getInstance().setupRemoteVideoRender(uid, localRender, false, 2);
        }

        attachSmallVideo(localRender);
    }

    /**
     * A View can have only one parent, so it is detached before being added; addView would throw
     * if it still had one.
     */
    private void attachLargeVideo(SurfaceView cameraPreviewer) {
        if (cameraPreviewer.getParent() != null) {
            ((ViewGroup) cameraPreviewer.getParent()).removeView(cameraPreviewer);
        }
        largeSizePreview.addView(cameraPreviewer);
        // Keeps the large surface below the small one, which is set as a media overlay.
        cameraPreviewer.setZOrderMediaOverlay(false);
        if (callSession.getCallState() == CallState.VIDEO) {
            notificationView.setVisibility(View.GONE);
        }
    }

    /**
     * The cover image is hidden first so the newly attached stream is not obscured.
     */
    private void attachSmallVideo(SurfaceView cameraPreviewer) {
        smallSizeCoverImage.setVisibility(View.GONE);
        if (cameraPreviewer.getParent() != null) {
            ((ViewGroup) cameraPreviewer.getParent()).removeView(cameraPreviewer);
        }
        smallSizePreview.addView(cameraPreviewer);
        // Draws this surface above the large one so the small preview stays visible.
        cameraPreviewer.setZOrderMediaOverlay(true);
        smallSizePreview.setVisibility(View.VISIBLE);
    }

    private void showSmallCover() {
        smallSizeCoverImage.setVisibility(View.VISIBLE);
    }

    /**
     * Only updates state and masks; isCameraOrNet false means the mask targets the preview showing
     * the peer.
     */
    public void resumeCamera() {
        cameraPaused = false;
        updateMaskVisibility(isBlurEnabled(), false);
    }

    public void pauseCamera() {
        cameraPaused = true;
        updateMaskVisibility(isBlurEnabled(), false);
    }

    /**
     * Clears the pending flag so a later swap does not show the notice again; which indicator is
     * hidden depends on the current layout.
     */
    public void hideCameraOffNotice() {
        pendingCameraOff = false;
        if (largePreviewIsMain) {
            smallSizeCoverImage.setVisibility(View.GONE);
        } else {
            notificationView.setVisibility(View.GONE);
        }
    }

    /**
     * With the large preview as main the cover is shown over the small preview; otherwise the text
     * notice uses case 1.
     */
    public void showCameraOffNotice() {
        pendingCameraOff = true;
        if (largePreviewIsMain) {
            showSmallCover();
        } else {
            showCameraHint(1);
        }
    }

    /**
     * Clears both indicators after the layout flips, then re-applies pending states so they land
     * on the correct preview for the new arrangement.
     */
    private void swapPreviews() {
        largePreviewIsMain = !largePreviewIsMain;
        notificationView.setVisibility(View.GONE);
        smallSizeCoverImage.setVisibility(View.GONE);
        if (pendingSmallCover) {
            pauseCamera();
        }

        if (pendingCameraOff) {
            showCameraOffNotice();
        }
    }

    // 0 对方关闭了摄像头，1 自己关闭了摄像头，2 等待对方开启摄像头，3 等待对方接听
    private void showCameraHint(int key) {
        TextView textView = (TextView) notificationView;
        switch (key) {
            case 0:
                textView.setText("对方关闭了摄像头");
                break;
            case 1:
                textView.setText("你关闭了摄像头");
                break;
            case 2:
                textView.setText("正在等待对方开启摄像头…");
                break;
            case 3:
                textView.setText(R.string.waiting_for_receive);
                return;
            default:
                return;
        }
        notificationView.setVisibility(View.VISIBLE);
    }

    /**
     * Flips the mute flag, masks the own-stream preview (isCameraOrNet true) and sends control
     * byte 4 when now muted or 3 when not. The callback only logs, so a failed command leaves the
     * local flag flipped.
     */
    private void toggleAudioMute() {
        audioMuted = !audioMuted;
        updateMaskVisibility(isBlurEnabled(), true);
        AVChatManager.getInstance().sendControlCommand(callSession.getChatData().getChatId(), audioMuted ? (byte) 4 : (byte) 3, new AVChatCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogUtil.i(TAG, "success");
            }

            @Override
            public void onFailed(int i) {
                LogUtil.i(TAG, "onFailed");
            }

            @Override
            public void onException(Throwable throwable) {
                LogUtil.i(TAG, "onException");
            }
        });
    }


    /**
     * rootView must be non-null here; onCallStateChanged calls this for every state.
     */
    private void setRootVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Unbinds both streams by setting a null render, then rebinds them swapped. If uid0 is the
     * current small-preview account, it gets remoteRender (large) and uid1 gets localRender
     * (small). Example: secondUid is the own account and firstUid the peer; called as (secondUid,
     * firstUid), the own camera moves to the large view and the peer to the small one. The
     * renderer views stay in their containers.
     */
    private void swapRenderers(String uid0, String uid1) {
        // set render null
        if (CurrentUser.getAccount().equals(uid0)) {
            AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
        } else {
            AVChatManager.getInstance().setupRemoteVideoRender(uid0, null, false, 0);
        }

        if (CurrentUser.getAccount().equals(uid1)) {
            AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
        } else {
            AVChatManager.getInstance().setupRemoteVideoRender(uid1, null, false, 0);
        }

        AVChatVideoRender cameraRenderer = uid0.equals(secondUid) ? remoteRender : localRender;
        AVChatVideoRender displayRenderer = uid0.equals(secondUid) ? localRender : remoteRender;

        // re-assign
        if (CurrentUser.getAccount().equals(uid0)) {
            AVChatManager.getInstance().setupLocalVideoRender(cameraRenderer, false, 2);
        } else {
            AVChatManager.getInstance().setupRemoteVideoRender(uid0, cameraRenderer, false, 2);
        }

        if (CurrentUser.getAccount().equals(uid1)) {
            AVChatManager.getInstance().setupLocalVideoRender(displayRenderer, false, 2);
        } else {
            AVChatManager.getInstance().setupRemoteVideoRender(uid1, displayRenderer, false, 2);
        }
    }

    /**
     * Raw screen coordinates at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
     */
    private int downX;
    private int downY;

    private int touchOffsetX;
    private int touchOffsetY;

    /**
     * Returns true for every event so the view keeps receiving the gesture through ACTION_UP.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;


                    int[] loc = new int[2];
                    smallSizePreviewLayout.getLocationOnScreen(loc);
                    touchOffsetX = x - loc[0];
                    touchOffsetY = y - loc[1];

                    break;
                case MotionEvent.ACTION_UP:
                    // 切换画面
                    int offsetX = Math.abs(downX - x);
                    int offsetY = Math.abs(downY - y);

                    // A tap is an up within 5 px of the down point on both axes, e.g. a 3 px drift
                    // still swaps and a 6 px one does not; both uids must already be known.
                    if (Math.max(offsetX, offsetY) <= 5 && firstUid != null && secondUid != null) {
                        swapRenderers(secondUid, firstUid);

                        // The uids are swapped after swapRenderers, because that method compares
                        // against the old secondUid to choose the renderers.
                        String temp = firstUid;
                        firstUid = secondUid;
                        secondUid = temp;

                        swapPreviews();
                        // The calling side masks its own stream (isCameraOrNet true) and the
                        // answering side masks the peer's.
                        updateMaskVisibility(isBlurEnabled(), !isIncoming);
                    }
                    break;
            }
            return true;
        }
    };

    // ===============================费用相关====================

    // =================消息处理
    Observer<List<IMMessage>> messageObserver =
            new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> messages) {
                    // Null messages are skipped; a gift attachment plays its animation using the
                    // attachment number, which is the sender's slot index, and then refreshes
                    // income; an income attachment only refreshes income; other messages are
                    // ignored.
                    for (IMMessage imMessage : messages) {
                        if (imMessage == null) {
                            continue;
                        }

                        if (imMessage.getAttachment() instanceof GiftAttachment) {
                            GiftAttachment giftAttachment = (GiftAttachment) imMessage.getAttachment();
                            showGiftAnimation(giftAttachment.getNumber());

                            // 收到礼物，主动调用刷新接口
                            refreshIncome();
                        } else if (imMessage.getAttachment() instanceof IncomeAttachment) {
                            refreshIncome();
                        }
                    }
                }
            };

    // =================消息处理END

    private void startCallRecord() {
        // Without a cid no record is started; the response and any error are ignored.
        if (TextUtils.isEmpty(callCid)) {
            return;
        }
        ArrayMap map = new ArrayMap<String, String>();
        map.put("token", AccountManager.INSTANCE.getToken());
        map.put("cid", callCid);
        map.put("os", "android");
        map.put("version", "1.4.0.2");
        ApiClient.INSTANCE.getRetrofit().create(ProfileService.class).startCall(map).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<Data>>() {
                    @Override
                    public void call(Response<Data> response) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    // ===================倒计时
    public void endCall() {
        // Cancelling stops future runs but does not interrupt a task already running on the timer
        // thread.
        tickTimer.cancel();
        incomeTimer.cancel();

        // The observer is removed before the cid check, so it is unregistered even when no
        // end-call request is sent.
        observeMessages(false);

        if (TextUtils.isEmpty(callCid)) {
            return;
        }
        ArrayMap map = new ArrayMap<String, String>();
        map.put("token", AccountManager.INSTANCE.getToken());
        map.put("cid", callCid);
        map.put("os", "android");
        map.put("version", "1.4.0.2");
        ApiClient.INSTANCE.getRetrofit().create(ProfileService.class).endCall(map).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<Data>>() {
                    @Override
                    public void call(Response<Data> response) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });

    }

    /**
     * Fixed-delay schedule with no initial delay, running on the timer thread. elapsedSeconds is
     * incremented first, so the first tick shows 00:01.
     */
    private void startTimer() {
        tickTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                // minute is total minutes, not reduced modulo 60; updateTimeText does that.
                // Example 3725 s: second 5, minute 62, hour 1, shown as 01:02:05.
                final long second = elapsedSeconds % 60;
                final long minute = elapsedSeconds / 60;
                final long hour = elapsedSeconds / 3600;

                // True at elapsed 1, 60, 120 and so on, so billing or income refresh happens once
                // at the start and once per full minute.
                if (lastMinute != minute) {// 每分钟一次
                    lastMinute = minute;

                    if (!isIncoming) {
                        payCallCost();
                    } else {
                        // Income is read 5000 ms after the minute boundary on a separate timer.
                        incomeTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                refreshIncome();

                            }
                        }, 5000); // 收益延后5s显示
                    }

                    // Checked once per minute; shows the dialog only on the calling side, after
                    // the balance has been 600 or more and has since fallen to 600 or below.
                    if (!isIncoming && hasEnoughBalance && balance <= 600) {
                        showChargeDialog();
                    }
                }

                // At second 58 of any minute, two seconds before the next charge, a calling side
                // with 200 or less hangs up. Example: balance 150 at 02:58 ends the call. The
                // toast is posted because this runs on the timer thread.
                if (!isIncoming && balance <= 200 && second == 58) {
                    if (callListener != null) {
                        callListener.hangUp();
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "余额不足", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                updateTimeText(hour, minute, second);
            }
        }, 0, 1000);
    }

    /**
     * Income is in hundredths and shown with two decimals, e.g. 1234 becomes 12.34. Only code 200
     * updates the text; other codes and errors are only logged.
     */
    private void refreshIncome() {
        if (TextUtils.isEmpty(callCid)) {
            return;
        }
        ArrayMap map = new ArrayMap<String, String>();
        map.put("cid", callCid);
        map.put("token", AccountManager.INSTANCE.getToken());
        map.put("os", "android");
        map.put("version", "1.4.0.2");

        CallLogger.log("start refresh income timestamp->" + System.currentTimeMillis() + " cid->" + callCid);

        ApiClient.INSTANCE.getRetrofit().create(AVChatService.class).income(map).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<Income>>() {
                    @Override
                    public void call(Response<Income> response) {
                        if (response.getCode() == 200) {
                            CallLogger.log("end refresh income suc timestamp->" + System.currentTimeMillis() + " cid->" + callCid);
                            incomeText.setText(String.format("收益 %.2f元", response.getData()
                                    .getIncome() / 100.00f));
                        } else {
                            CallLogger.log("end refresh income fail timestamp->" + System.currentTimeMillis() + " cid->" + callCid + " code->" + response.getCode() + " message->" + response.getMsg());
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable != null) {
                            CallLogger.log("end refresh income fail timestamp->" + System.currentTimeMillis() + " cid->" + callCid + " throwable->" + throwable.getMessage() + " stackTrace->" +
                                    throwable.getStackTrace() + " timestamp->" + System.currentTimeMillis());
                        }
                    }
                });
    }

    /**
     * Posted to the main thread because it is called from the timer thread; any exception while
     * building or showing the dialog is sent to Crashlytics instead of propagating.
     */
    private void showChargeDialog() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final SweetAlertDialog alertDialog = new SweetAlertDialog(context);
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setTitleText("提示")
                            .setContentText("通话不足三分钟\n请及时续费")
                            .setCancelText("取消")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    alertDialog.dismiss();
                                }
                            })
                            .setConfirmText("立即续费")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    alertDialog.dismiss();
                                    openChargeFragment();
                                }
                            })
                            .show();
                } catch (Exception e) {
                    Crashlytics.log("Show Charge Dialog");
                    Crashlytics.logException(e);
                }
            }
        });
    }

    /**
     * Charges a fixed amount of 200 per minute with type 4 to the peer uid from getPeerUid and the
     * current callCid. Only a 200 response refreshes the balance; failures are logged.
     */
    private void payCallCost() {
        ArrayMap map = new ArrayMap();
        map.put("amount", "200");
        map.put("token", AccountManager.INSTANCE.getToken());
        map.put("ruid", getPeerUid());
        map.put("r_cid", callCid);
        map.put("type", "4");
        map.put("os", "android");
        map.put("version", "1.4.0.2");

        CallLogger.log("start pay cost timestamp->" + System.currentTimeMillis() + " cid->" + callCid);

        ApiClient.INSTANCE.getRetrofit().create(AVChatService.class).cost(map)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<Data>>() {
                    @Override
                    public void call(Response<Data> response) {
                        if (response.getCode() == 200) {
                            CallLogger.log("end pay cost suc timestamp->" + System.currentTimeMillis() + " cid->" + callCid);
                            refreshBalance();
                        } else {
                            CallLogger.log("end pay failed code->" + response.getCode() + " message->" + response.getMsg() + " timestamp->" + System.currentTimeMillis());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (throwable != null) {
                            CallLogger.log("end pay cost failed throwable->" + throwable.getMessage() + " stackTrace->" + throwable.getStackTrace() + " timestamp->" + System.currentTimeMillis());
                        }
                    }
                });
    }

    //  费用相关
    private void refreshBalance() {
        // Reads the own user info; only code 200 updates balance and possibly latches
        // hasEnoughBalance. Errors are ignored and the previous balance stays.
        ArrayMap map = new ArrayMap<String, String>();
        map.put("token", AccountManager.INSTANCE.getToken());
        map.put("ruid", AccountManager.INSTANCE.getUid());

        ApiClient.INSTANCE.getRetrofit().create(LoginService.class).userInfo(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<UserInfo>>() {
                    @Override
                    public void call(Response<UserInfo> response) {
                        if (response.getCode() == 200) {
                            VideoChatController.this.balance = response.getData().getBalance();
                            if (VideoChatController.this.balance >= 600) {
                                VideoChatController.this.hasEnoughBalance = true;
                            }

                            updateBalanceText();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * balanceText exists only after the gift panel is inflated; before that only the field
     * changes. Example: 1250 shows 12.50元.
     */
    private void updateBalanceText() {
        if (balanceText != null) {
            balanceText.setText(String.format("%.2f元", balance / 100f));
        }
    }


    /**
     * Carries the slot index as the number, and receivers pass getNumber() to showGiftAnimation.
     * Push and push nick are off. The message goes to the peer, whichever view shows it.
     */
    private void sendGiftMessage(Gift aGift, int number) {
        CustomMessageConfig config = new CustomMessageConfig();
        config.enablePush = false;
        config.enablePushNick = false;

        GiftAttachment giftAttachment = new GiftAttachment();
        giftAttachment.setMoney(aGift.getMoney());
        giftAttachment.setNumber(number);
        giftAttachment.setTitle(AccountManager.INSTANCE.getNickname());
        giftAttachment.setFrom("视频聊天");
        // The text body shows the amount divided by 100; the message is sent P2P to the peer
        // account and its send result is not observed.
        IMMessage giftMessage = MessageBuilder.createCustomMessage(callSession.getPeerAccount(), SessionTypeEnum.P2P,
                String.format("视频聊天中打赏了%.2f元红包", aGift.getMoney() / 100f), giftAttachment, config);

        NIMClient.getService(MsgService.class).sendMessage(giftMessage, false);
    }

    /**
     * Hours appear only when non-zero and minutes are reduced modulo 60, so 59 s shows 00:59 and
     * 3600 s shows 01:00:00. The text is set on the main thread because this runs on the timer
     * thread.
     */
    private void updateTimeText(long hour, long minute, long elapsedSecond) {
        StringBuilder builder = new StringBuilder();
        if (hour != 0) {
            builder.append(formatTwoDigits(hour));
            builder.append(":");
        }
        if (minute >= 60) {
            builder.append(formatTwoDigits(minute % 60));
        } else {
            builder.append(formatTwoDigits(minute));
        }
        builder.append(":").append(formatTwoDigits(elapsedSecond));


        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                timeText.setText(builder.toString());
            }
        });
    }

    /**
     * Pads 0 to 9 with a leading zero; larger values print as they are.
     */
    private String formatTwoDigits(long value) {
        return value < 10 ? "0" + value : "" + value;
    }

    /**
     * Slides the panel from one panel height below into place, inflating it first so the money
     * slots exist before loadGiftList binds them.
     */
    private void showGiftPanel() {
        animateGiftPanel(1, 0, null);

        loadGiftList();
        refreshBalance();
    }

    /**
     * Out-of-range indices are ignored. Gifts of 1800 or more (18.00 when shown) ask for
     * confirmation first; cheaper gifts are sent at once.
     */
    private void onGiftSelected(final int index) {
        if (giftList == null || giftList.size() <= index) {
            return;
        }

        final Gift gift = giftList.get(index);
        if (gift == null || gift.getMoney() >= 1800) {
            final SweetAlertDialog alertDialog = new SweetAlertDialog(context);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.setTitleText("提示")
                    .setContentText(String.format("本次消费%.2f元确认支付", gift
                            .getMoney() / 100f))
                    .setCancelText("取消")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            alertDialog.dismiss();
                        }
                    })
                    .setConfirmText("支付")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            alertDialog.dismiss();
                            sendGift(gift, index);
                        }
                    }).show();
        } else {
            sendGift(gift, index);
        }
    }

    /**
     * The server charge comes first; only a 200 response sends the IM gift message, plays the
     * local animation and refreshes the balance. Any other code is treated as insufficient balance
     * and offers the charge fragment; network errors are only logged.
     */
    private void sendGift(final Gift gift, final int index) {
        if (gift != null) {
            ArrayMap map = new ArrayMap<String, String>();
            map.put("ruid", getPeerUid());
            map.put("token", AccountManager.INSTANCE.getToken());
            map.put("ctype", "2");
            map.put("gid", gift.getGid());
            map.put("cid", callCid);
            map.put("os", "android");
            map.put("version", "1.4.0.2");

            CallLogger.log("start send gift timestamp->" + System.currentTimeMillis() + " cid->" + callCid + " gid->" + gift.getGid());

            ApiClient.INSTANCE.getRetrofit().create(AVChatService.class)
                    .giveGift(map).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response<Data>>() {
                        @Override
                        public void call(Response<Data> response) {
                            if (response.getCode() == 200) {
                                sendGiftMessage(gift, index);
                                showGiftAnimation(index);
                                refreshBalance();

                                CallLogger.log("end send gift suc timestamp->" + System.currentTimeMillis() + " cid->" + callCid + " gid->" + gift.getGid());
                            } else {
                                final SweetAlertDialog dialog = new SweetAlertDialog(context);
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.setTitleText("提示")
                                        .setContentText("账户余额不足，请充值~")
                                        .setCancelText("取消")
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setConfirmText("确定")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                dialog.dismiss();
                                                openChargeFragment();
                                            }
                                        }).show();

                                CallLogger.log("end send gift failed timestamp->" + System.currentTimeMillis() + " cid->" + callCid + " gid->" + gift.getGid() + " code->" + response.getCode());
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (throwable != null) {
                                CallLogger.log("end send gift failed throwable->" + throwable.getMessage() + " stackTrace->" + throwable.getStackTrace()
                                        + " cid->" + callCid + " gid->" + gift.getGid() + " timeStamp->" + System.currentTimeMillis());
                            }
                        }
                    });
        }
    }

    /**
     * Index 0 skips the frame animation but still shows the tab notice. The tab uses the cached
     * user info if present; otherwise the answering side looks up the peer account and the calling
     * side its own account, caching the result.
     */
    private void showGiftAnimation(final int index) {
        // playGiftAnimation
        if (index > 0) {
            giftAnimator.play(context, index, animationView);
        }

        if (peerUserInfo != null) {
            giftAnimationTabs.showGift(index, peerUserInfo);
        } else {
            String peerAccountId = CurrentUser.getAccount();
            if (isIncoming) {
                peerAccountId = callSession.getPeerAccount(); // 对方为主叫
            }

            fetchPeerUserInfo(peerAccountId, new NimUserInfoCallback() {
                @Override
                public void onUserInfo(NimUserInfo userInfo) {
                    peerUserInfo = userInfo;
                    giftAnimationTabs.showGift(index, userInfo);
                }
            });
        }
    }

    // =================费用相关结束

    private String getPeerUid() {
        // Resolution order: the cached value; then the peer account split on "_" when it has
        // exactly two parts, taking the second; then the two uid fields, taking the part that
        // differs from the own uid. Example: "a_42" gives "42". An empty string is returned and
        // not cached when nothing resolves.
        if (!TextUtils.isEmpty(peerUid)) {
            return peerUid;
        }

        if (!TextUtils.isEmpty(callSession.getPeerAccount())) {
            String[] fUidArray = callSession.getPeerAccount().split("_");
            if (fUidArray.length == 2) {
                peerUid = fUidArray[1];
                return peerUid;
            }
        }

        if (TextUtils.isEmpty(firstUid) || TextUtils.isEmpty(secondUid)) {
            return "";
        }

        String[] fUidArray = firstUid.split("_");
        String[] sUidArray = secondUid.split("_");
        if (fUidArray.length == 2 && sUidArray.length == 2) {
            if (fUidArray[1].equals(AccountManager.INSTANCE.getUid())) {
                peerUid = sUidArray[1];
            } else {
                peerUid = fUidArray[1];
            }
            return peerUid;
        }

        return "";
    }

    // =================打赏相关
    private void loadGiftList() {
        // Fetches only while the list is missing or empty, requesting the first page with next_key
        // 0. The first eight gifts fill the slots; slots with no gift are hidden and gifts beyond
        // eight are not shown.
        if (giftList == null || giftList.isEmpty()) {
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("token", AccountManager.INSTANCE.getToken());
            map.put("next_key", "0");
            map.put("os", "android");
            map.put("version", "1.4.0.2");

            ApiClient.INSTANCE.getRetrofit().create(AVChatService.class).getGifts(map)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response<GiftList>>() {
                        @Override
                        public void call(Response<GiftList> response) {
                            if (response.getCode() == 200 && response.getData() != null) {
                                giftList = response.getData().getList();

                                bindGiftPrice(giftList, 0, moneyText1);
                                bindGiftPrice(giftList, 1, moneyText2);
                                bindGiftPrice(giftList, 2, moneyText3);
                                bindGiftPrice(giftList, 3, moneyText4);
                                bindGiftPrice(giftList, 4, moneyText5);
                                bindGiftPrice(giftList, 5, moneyText6);
                                bindGiftPrice(giftList, 6, moneyText7);
                                bindGiftPrice(giftList, 7, moneyText8);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    private void bindGiftPrice(List<Gift> giftList, int i, TextView textView) {
        // A slot is shown only when the list has an entry at that index, with its price in
        // hundredths formatted to two decimals.
        if (i >= 0 && giftList.size() > i) { // show gift
            textView.setText(String.format("%.2f元", giftList.get(i).getMoney() / 100f));
            textView.setVisibility(View.VISIBLE);

        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void hideGiftPanel() {
        // No-op when the panel was never inflated or is already hidden.
        if (giftLayout == null || giftLayout.getVisibility() != View.VISIBLE) {
            return;
        }

        animateGiftPanel(0, 1, null);
    }

    /**
     * A ViewStub can be inflated only once, so the null check on giftLayout keeps this to a single
     * inflation. The calling side gets the charge area and clickable slots; the answering side
     * only sees the message text and its slots stay unclickable.
     */
    private void ensureGiftLayout() {
        if (giftLayout == null) {
            View giftRootView = giftLayoutStub.inflate();
            giftLayout = giftRootView.findViewById(R.id.gift_layout);

            moneyText1 = giftLayout.findViewById(R.id.money_1);
            moneyText2 = giftLayout.findViewById(R.id.money_2);
            moneyText3 = giftLayout.findViewById(R.id.money_3);
            moneyText4 = giftLayout.findViewById(R.id.money_4);
            moneyText5 = giftLayout.findViewById(R.id.money_5);
            moneyText6 = giftLayout.findViewById(R.id.money_6);
            moneyText7 = giftLayout.findViewById(R.id.money_7);
            moneyText8 = giftLayout.findViewById(R.id.money_8);

            balanceText = giftLayout.findViewById(R.id.money);
            chargeButton = giftLayout.findViewById(R.id.charge_btn);
            girlGiftMessageText = giftLayout.findViewById(R.id.girl_gift_message);

            chargeContainer = giftLayout.findViewById(R.id.charge_container);

            if (!isIncoming) {
                chargeContainer.setVisibility(View.VISIBLE);

                moneyText1.setOnClickListener(this);
                moneyText2.setOnClickListener(this);
                moneyText3.setOnClickListener(this);
                moneyText4.setOnClickListener(this);
                moneyText5.setOnClickListener(this);
                moneyText6.setOnClickListener(this);
                moneyText7.setOnClickListener(this);
                moneyText8.setOnClickListener(this);
                chargeButton.setOnClickListener(this);
            } else {
                girlGiftMessageText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Animates translationY from end * height to start * height over 300 ms. Show passes (1, 0):
     * from one height below to in place; hide passes (0, 1): from in place to one height below,
     * then sets GONE at the end.
     */
    private void animateGiftPanel(final float end, final float start, final Animator.AnimatorListener listener) {
        ensureGiftLayout();

        final ValueAnimator animator = ValueAnimator.ofFloat(end, start);
        if (animator == null || giftLayout == null) {
            return;
        }


        // The height is read once, before the post, and used for every animation frame.
        final int height = giftLayout.getHeight();
        giftLayout.setTranslationY(end * height);
        // Posted so the panel is made visible and animated after the current layout pass.
        giftLayout.post(new Runnable() {
            @Override
            public void run() {
                giftLayout.setVisibility(View.VISIBLE);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (animation.getAnimatedValue() instanceof Float) {
                            float offset = (Float) animation.getAnimatedValue();
                            giftLayout.setTranslationY(offset * height);
                        }
                    }
                });

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // end is 0 only on the hide path, so the panel ends GONE after hiding and
                        // VISIBLE after showing.
                        if (end == 0) {
                            giftLayout.setVisibility(View.GONE);
                        } else {
                            giftLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                if (listener != null) {
                    animator.addListener(listener);
                }

                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(300);
                animator.start();
            }
        });
    }

    // =================打赏相关END

    @Override
    public void onClick(View view) {
        // Both gift-panel buttons require both uids so getPeerUid can fall back to them; tapping
        // the large preview hides the panel; money_1 to money_8 map to indices 0 to 7.
        switch (view.getId()) {
            case R.id.reject:
                if (callListener != null) {
                    callListener.hangUp();
                }
                break;
            case R.id.send_money:
                if (!TextUtils.isEmpty(firstUid) && !TextUtils.isEmpty(secondUid)) {
                    showGiftPanel();
                }

                break;
            case R.id.renew:
                openChargeFragment();

                break;
            case R.id.large_size_preview:
                hideGiftPanel();
                break;
            case R.id.girl_gift:
                if (!TextUtils.isEmpty(firstUid) && !TextUtils.isEmpty(secondUid)) {
                    showGiftPanel();
                }
                break;
            case R.id.reverse_camera: // 切换摄像头
                if (callListener != null) {
                    callListener.switchCamera();
                }
                break;

            case R.id.money_1:
                onGiftSelected(0);
                break;
            case R.id.money_2:
                onGiftSelected(1);
                break;
            case R.id.money_3:
                onGiftSelected(2);
                break;
            case R.id.money_4:
                onGiftSelected(3);
                break;
            case R.id.money_5:
                onGiftSelected(4);
                break;
            case R.id.money_6:
                onGiftSelected(5);
                break;
            case R.id.money_7:
                onGiftSelected(6);
                break;
            case R.id.money_8:
                onGiftSelected(7);
                break;
            case R.id.charge_btn:
                hideGiftPanel();
                openChargeFragment();
                break;

        }
    }

    /**
     * context must be a FragmentActivity for the cast. Each call replaces whatever is in
     * R.id.fragment with a new fragment, and closing it hides the container again.
     */
    private void openChargeFragment() {
        fragmentContainer.setVisibility(View.VISIBLE);
        ChargeFragment chargeFragment = new ChargeFragment();
        chargeFragment.setListener(new ChargeFragmentListener() {
            @Override
            public void onClose(View contentView) {
                fragmentContainer.setVisibility(View.GONE);
            }

            @Override
            public void onOpen(View headerView) {

            }
        });

        FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment, chargeFragment);
        transaction.commit();
    }

    /**
     * Does nothing when no log file exists. The file is deleted after any server response,
     * whatever its code, while an error leaves it in place.
     */
    public static synchronized void uploadLogFile() {
        final File logFile = CallLogger.getLogFile();
        if (logFile.exists()) {
            // Sent as a multipart "file" part with a separate text/plain token part.
            RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), logFile);
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", logFile.getName(), requestBody);
            RequestBody token = RequestBody.create(MediaType.parse("text/plain"), AccountManager.INSTANCE.getToken());

            ApiClient.INSTANCE.getRetrofit().create(SettingService.class).uploadFile(filePart, token)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Response<Data>>() {
                        @Override
                        public void call(Response<Data> response) {
                            if (logFile.exists()) {
                                logFile.delete();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }
}
