/*
 * A test screen that drives a native emulator session through GameJNI.NdRetroarch. The user picks
 * a core, a game and a state file, the activity turns them into a command-line argument list, and
 * then it feeds touch buttons and two analog sticks into the running session. Chosen paths are
 * kept in private SharedPreferences and restored at startup, and the picked core is copied into
 * the app's data directory on a background thread while the copyingCore flag blocks starting. The
 * retroarch field is the shared state: every control handler checks it for null, startGame creates
 * it only when it is null, and the exit button clears it. Surface callbacks and onPause attach and
 * detach the session's window, and a main-thread Handler turns posted messages into toasts, info
 * text and a once-per-second FPS refresh.
 */
package com.garberix.emu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garberix.base.manager.FileManagerKt;
import com.garberix.base.manager.SystemBrowerManagerKt;
import com.garberix.emu.widget.uijoystick.DefaultController;
import com.garberix.emu.widget.uijoystick.JoystickTouchViewListener;
import com.garberix.library.CoreOption;
import com.garberix.library.GameBtnInfo;
import com.garberix.library.GameJNI;
import com.garberix.library.GameUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for the surface, for clicks and for touches, so onClick and
 * onTouch tell sources apart by view id.
 */
public class DemoActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener {

    /**
     * These are the panels switched by showPanel; exactly one of them is visible at a time, and
     * adding a panel here makes the switch hide it too.
     */
    private int[] panelIds = {R.id.panel_run_game, R.id.panel_game_state, R.id.panel_game_save, R.id.panel_game_key, R.id.panel_game_analog};
    private String corePath, gamePath, statePath, savePath, ipAddress;
    /**
     * Set and cleared by copyFile on the copy thread and read by startGame on the main thread;
     * while true, starting a game only shows a toast.
     */
    private boolean copyingCore = false;
    private boolean keyPressed = false;
    /**
     * Bitmask of buttons held right now, one bit per button as mapped in onTouch; it is sent whole
     * to pressKey on every change.
     */
    private short keyStatus = 0x0000;
    /**
     * Player index sent with key and analog input; it is refreshed from the user id field on each
     * key touch.
     */
    private short userId = 0;

    /**
     * Keeps the what == 2 message rescheduling itself; clearing it stops the FPS loop after the
     * tick already queued.
     */
    private boolean fpsShown = false;

    private Surface surface;
    private GameJNI.NdRetroarch retroarch;

    /**
     * Shared stick state in the order left x, left y, right x, right y. Each stick updates only
     * its own pair, but the whole array is sent, so the other stick's last values go along.
     */
    private int[] analogValues = new int[4];

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread. Posting through it lets code on other threads show toasts and info text.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 0 shows a toast from the "toast" key, 1 sets the info text from the
            // "info" key, and 2 is the FPS tick.
            if (msg.what == 0) {
                showToast(msg.getData().getString("toast"));
            }else if(msg.what == 1) {
                setInfoText(msg.getData().getString("info"));
            }else if(msg.what == 2) {
                if (retroarch != null){
                    TextView fps = findViewById(R.id.fps_info);
                    fps.setText("" + retroarch.getFps());
                }
                // The tick re-posts itself every 1000 ms for as long as fpsShown stays true, so
                // one checkbox tick starts a loop that ends only when the box is unchecked.
                if (fpsShown){
                    messageHandler.sendEmptyMessageDelayed(2, 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        initViews();
    }

    /**
     * Order matters only for bindRunPanel, which shows the first panel and loads the saved paths
     * before any other input can arrive.
     */
    private void initViews() {
        bindRunPanel();
        bindCoreButtons();
        bindSaveButtons();
        bindKeyListeners();
        setupJoysticks();
    }

    private void bindKeyListeners() {

        findViewById(R.id.key_a).setOnTouchListener(this);
        findViewById(R.id.key_b).setOnTouchListener(this);
        findViewById(R.id.key_x).setOnTouchListener(this);
        findViewById(R.id.key_y).setOnTouchListener(this);
        findViewById(R.id.key_r).setOnTouchListener(this);
        findViewById(R.id.key_l).setOnTouchListener(this);
        findViewById(R.id.key_l2).setOnTouchListener(this);
        findViewById(R.id.key_r2).setOnTouchListener(this);
        findViewById(R.id.key_l3).setOnTouchListener(this);
        findViewById(R.id.key_r3).setOnTouchListener(this);
        findViewById(R.id.key_select).setOnTouchListener(this);
        findViewById(R.id.key_start).setOnTouchListener(this);
        findViewById(R.id.key_up).setOnTouchListener(this);
        findViewById(R.id.key_down).setOnTouchListener(this);
        findViewById(R.id.key_left).setOnTouchListener(this);
        findViewById(R.id.key_right).setOnTouchListener(this);
        ((EditText)findViewById(R.id.user_id)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An emptied field is ignored. Otherwise this only refreshes the key info text;
                // userId itself is re-parsed in onTouch, so the shown id is the last parsed one,
                // not the new text.
                if (charSequence.length() == 0){
                    return;
                }
                showInfo(3, String.valueOf(userId), String.valueOf(keyPressed), String.valueOf(keyStatus));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void bindSaveButtons() {

        findViewById(R.id.save_game).setOnClickListener(this);
        findViewById(R.id.load_game).setOnClickListener(this);
    }

    private void bindCoreButtons() {

        findViewById(R.id.pause_game).setOnClickListener(this);
        findViewById(R.id.resume_game).setOnClickListener(this);
        findViewById(R.id.core_option).setOnClickListener(this);
        findViewById(R.id.core_option_set).setOnClickListener(this);
        findViewById(R.id.core_info).setOnClickListener(this);
    }

    /**
     * Restores paths saved by earlier runs, registers the surface callback and wires the FPS
     * checkbox, besides binding the run panel's buttons.
     */
    private void bindRunPanel() {

        showPanel(R.id.panel_run_game);
        findViewById(R.id.run_game).setOnClickListener(this);
        findViewById(R.id.set_game_state).setOnClickListener(this);
        findViewById(R.id.save_game_state).setOnClickListener(this);
        findViewById(R.id.game_key).setOnClickListener(this);
        findViewById(R.id.analog).setOnClickListener(this);
        findViewById(R.id.select_core).setOnClickListener(this);
        findViewById(R.id.select_load_state).setOnClickListener(this);
        findViewById(R.id.select_game).setOnClickListener(this);
        findViewById(R.id.take_screenshot).setOnClickListener(this);

        // Each stored path overwrites the field only when a value was saved, so fields without one
        // stay null until the user picks a file.
        if (loadPreference("SP_CORE_PATH") != null){
            corePath = loadPreference("SP_CORE_PATH");
        }

        if (loadPreference("SP_GAME_PATH") != null){
            gamePath = loadPreference("SP_GAME_PATH");
        }

        if (loadPreference("SP_STATE_PATH") != null){
            statePath = loadPreference("SP_STATE_PATH");
        }

        if (loadPreference("SP_IP_ADDR") != null){
            ipAddress = loadPreference("SP_IP_ADDR");
        }

        // With no saved save path, the layout's default text becomes savePath, so the field always
        // starts non-null here.
        if (loadPreference("SP_SAVE_PATH") != null){
            savePath = loadPreference("SP_SAVE_PATH");
            ((EditText)findViewById(R.id.save_path)).setText(savePath);
        }else {
            savePath = ((EditText)findViewById(R.id.save_path)).getText().toString();
        }

        showInfo(0, gamePath, corePath, savePath, statePath);

        ((EditText)findViewById(R.id.save_path)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An emptied field leaves savePath at its last non-empty value. Each keystroke
                // otherwise rewrites the preference and the info text.
                if (charSequence.length() == 0){
                    return;
                }
                savePath = charSequence.toString();
                savePreference("SP_SAVE_PATH", savePath);
                showInfo(0, gamePath, corePath, savePath, statePath);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        findViewById(R.id.select_game).setOnClickListener(this);
        findViewById(R.id.start_game).setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);

        ((SurfaceView)findViewById(R.id.game_window)).getHolder().addCallback(this);

        ((CheckBox)findViewById(R.id.fps)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // FPS display starts only once a session exists; ticking the box before a game
                // starts leaves fpsShown false, and the box must be ticked again later.
                if (b && retroarch != null){
                    fpsShown = true;
                    messageHandler.sendEmptyMessageDelayed(2, 1000);
                }else {
                    fpsShown = false;
                }
            }
        });
    }

    /**
     * Builds the two on-screen sticks inside the analog panel and routes their movement into
     * analogValues and keyAnalog.
     */
    private void setupJoysticks(){

        DefaultController defaultController = new DefaultController(this, (RelativeLayout) findViewById(R.id.analog_control));
        defaultController.createViews();
        defaultController.showViews(true);

        defaultController.setLeftTouchViewListener(new JoystickTouchViewListener() {
            @Override
            public void onActionDown() {

            }

            @Override
            public void onActionUp() {

            }

            @Override
            public void onTouch(float progressX, float progressY) {

                showInfo(2, "Left Controller", String.valueOf(progressX), String.valueOf(progressY));

                // Scales the stick into the signed 16-bit axis range with y flipped; progressX 0.5
                // gives (int)16383.5 = 16383, and progressY 0.5 gives -16383 because the cast
                // truncates toward zero.
                analogValues[0] = (int)(0x7FFF * progressX);
                analogValues[1] = (int)(-0x7FFF * progressY);

                if (retroarch != null){
                    retroarch.keyAnalog(userId, analogValues);
                }
            }

            @Override
            public void onReset() {

                // On release the left pair returns to centre (0, 0) and is sent at once, so the
                // session does not keep the last deflection.
                analogValues[0] = 0;
                analogValues[1] = 0;

                if (retroarch != null){
                    retroarch.keyAnalog(userId, analogValues);
                }
            }
        });

        defaultController.setRightTouchViewListener(new JoystickTouchViewListener() {

            @Override
            public void onActionDown() {

            }

            @Override
            public void onActionUp() {

            }

            @Override
            public void onTouch(float progressX, float progressY) {

                showInfo(2, "Right Controller", String.valueOf(progressX), String.valueOf(progressY));

                // Same scaling as the left stick, written to indexes 2 and 3 so both sticks share
                // one array.
                analogValues[2] = (int)(0x7FFF * progressX);
                analogValues[3] = (int)(-0x7FFF * progressY);

                if (retroarch != null){
                    retroarch.keyAnalog(userId, analogValues);
                }
            }

            @Override
            public void onReset() {

                analogValues[2] = 0;
                analogValues[3] = 0;

                if (retroarch != null){
                    retroarch.keyAnalog(userId, analogValues);
                }
            }
        });

        defaultController.showLeftControl(true);
        defaultController.showRightControl(true);
    }

    /**
     * Called directly from the main thread, and through postInfo via the handler from code that
     * may not be on it.
     */
    private void setInfoText(String info){

        TextView infoEdit = findViewById(R.id.info);
        infoEdit.setText(info);
    }

    /**
     * Returns true for down and up so the view keeps receiving the gesture. Moves and other
     * actions return false and leave keyStatus as it is.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Runs on every touch of a key view; an empty or non-numeric user id field keeps the
        // previous user id.
        try {
            userId = Short.valueOf(((EditText)findViewById(R.id.user_id)).getText().toString());
        } catch (NumberFormatException e) {
            Log.i("BsDemoActivity", "invalid user id");
        }

        // Bit index of the button in the key status mask
        int keyid = 0;
        switch (view.getId()){
            // With A and B held, bits 8 and 0 give keyStatus 256 + 1 = 257. A view missing from
            // this switch keeps keyid 0 and would toggle the B bit.
            case R.id.key_a: keyid = 8; break;
            case R.id.key_b: keyid = 0; break;
            case R.id.key_x: keyid = 9; break;
            case R.id.key_y: keyid = 1; break;
            case R.id.key_l: keyid = 10; break;
            case R.id.key_r: keyid = 11; break;
            case R.id.key_l2: keyid = 12; break;
            case R.id.key_r2: keyid = 13; break;
            case R.id.key_l3: keyid = 14; break;
            case R.id.key_r3: keyid = 15; break;
            case R.id.key_select: keyid = 2; break;
            case R.id.key_start: keyid = 3; break;
            case R.id.key_up: keyid = 4; break;
            case R.id.key_down: keyid = 5; break;
            case R.id.key_left: keyid = 6; break;
            case R.id.key_right: keyid = 7; break;
        }

        // Only ACTION_DOWN and ACTION_UP change state. A cancelled gesture sends neither, so its
        // bit stays set.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
            setKeyState(true, keyid);
            return true;
        }

        if (motionEvent.getAction() == MotionEvent.ACTION_UP){
            setKeyState(false, keyid);
            return true;
        }

        return false;
    }

    /**
     * Updates one bit of keyStatus and then sends the full mask, so pressKey always receives every
     * held button together.
     */
    private void setKeyState(boolean pressed, int keyid){

        if (pressed){
            // The compound assignment narrows back to short, so bit 15 (R3) alone gives 1 << 15 =
            // 32768, which is stored as -32768; keyPressed stays correct because it only tests for
            // non-zero.
            keyStatus |= 1 << keyid;
        }else {
            keyStatus &= ~(1 << keyid);
        }

        // keyPressed is derived from the mask rather than from this one event, so releasing one of
        // two held keys still reports true.
        keyPressed = keyStatus != 0;
        if (retroarch != null) {
            retroarch.pressKey(keyPressed, userId, keyStatus);
        }

        showInfo(3, String.valueOf(userId), String.valueOf(keyPressed), String.valueOf(keyStatus));
        Log.i("BsDemoActivity", "keyPress -- keyStatus = " + keyStatus);
    }

    /**
     * Panel buttons only switch views, the select buttons open the file picker with request codes
     * 1 (core), 2 (game) and 3 (state), and the remaining buttons act on the session only when one
     * exists.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.run_game) {
            showPanel(R.id.panel_run_game);
        } else if (id == R.id.set_game_state) {
            showPanel(R.id.panel_game_state);
        } else if (id == R.id.save_game_state) {
            showPanel(R.id.panel_game_save);
        } else if (id == R.id.game_key) {
            showPanel(R.id.panel_game_key);
        } else if (id == R.id.analog) {
            showPanel(R.id.panel_game_analog);
        } else if (id == R.id.select_core) {
            chooseFile(1);
        } else if (id == R.id.select_load_state) {
            chooseFile(3);
        } else if (id == R.id.select_game) {
            chooseFile(2);
        } else if (id == R.id.take_screenshot) {
            if (retroarch != null) {
                retroarch.takeScreenShot();
            }
        } else if (id == R.id.start_game) {
            startGame();
        } else if (id == R.id.exit) {
            if (retroarch != null) {
                retroarch.quit();
            }
            // Clearing the field after quit lets the next start build a fresh session with the
            // current paths and checkboxes.
            retroarch = null;
        } else if (id == R.id.pause_game) {
            if (retroarch != null) {
                retroarch.pauseGame();
            }
        } else if (id == R.id.resume_game) {
            if (retroarch != null) {
                retroarch.resumeGame();
            }
        } else if (id == R.id.core_option) {
            if (retroarch != null) {
                // Lists options as "index--option" lines; the index shown here is the one typed
                // into the option index field below.
                CoreOption[] options = retroarch.coreGetCoreOptions();
                StringBuilder builder = new StringBuilder();
                for (int i=0; i<options.length; i++) {
                    builder.append(i + "--");
                    builder.append(options[i].toString());
                    builder.append("\n");
                }
                setInfoText(builder.toString());
            }
        } else if (id == R.id.core_option_set) {
            if (retroarch != null) {
                // Both the option index and the value index must parse as int; otherwise nothing
                // is sent and a toast explains why.
                try {
                    retroarch.coreSetCoreOption(
                            Integer.valueOf(((EditText) findViewById(R.id.opt_idx)).getText().toString()),
                            Integer.valueOf(((EditText) findViewById(R.id.val_idx)).getText().toString()));
                } catch (NumberFormatException e) {
                    showToast("invalid option index or value");
                }
            }
        } else if (id == R.id.core_info) {
            if (retroarch != null) {
                setInfoText(retroarch.coreGetCoreInfo().toString());
            }
        } else if (id == R.id.save_game) {
            if (retroarch != null) {
                // saveGame and loadGame share the save slot field, and a non-numeric slot only
                // shows a toast.
                try {
                    retroarch.saveGame(
                            Integer.valueOf(((EditText) findViewById(R.id.save_slot)).getText().toString()));
                } catch (NumberFormatException e) {
                    showToast("invalid save slot");
                }
            }
        } else if (id == R.id.load_game) {
            if (retroarch != null) {
                try {
                    retroarch.loadGame(
                            Integer.valueOf(((EditText) findViewById(R.id.save_slot)).getText().toString()));
                } catch (NumberFormatException e) {
                    showToast("invalid save slot");
                }
            }
        }
    }

    /**
     * Builds the argument list once, when no session exists, and starts it; a second press while a
     * session is alive only re-creates the save folders.
     */
    private void startGame(){
        if (copyingCore){
            showToast("is copying core ");
            return;
        }

        // The -s and -S folders below savePath are created before they are passed, so they exist
        // for the session.
        ensureSaveDirs();

        // With savePath "/sdcard/x", the list holds "-s /sdcard/x/saves" and "-S /sdcard/x/states"
        // next to the game (-g), the core (-L) and the app's external files folder (--interpath).
        if (retroarch == null){
            List<String> argv = new ArrayList<>();
            argv.add("-g");
            argv.add(gamePath);
            argv.add("-L");
            argv.add(corePath);
            argv.add("-s");
            argv.add(savePath + "/saves");
            argv.add("-S");
            argv.add(savePath + "/states");
            argv.add("--interpath");
            argv.add(getExternalFilesDir("").getAbsolutePath());

            // When the load checkbox is ticked, statePath is passed after -l, as last picked or
            // restored from preferences.
            if (((CheckBox)findViewById(R.id.load_cb)).isChecked()){
                argv.add("-l");
                argv.add(statePath);
            }

            // Netplay adds -H as server, or -C with the typed address as client. An empty address
            // adds neither flag, and only a used address is saved.
            if (((CheckBox)findViewById(R.id.netplay)).isChecked()) {
                if (((RadioButton) findViewById(R.id.server)).isChecked()) {
                    argv.add("-H");
                } else {
                    EditText ipEdit = findViewById(R.id.server_ip);
                    if (!ipEdit.getText().toString().isEmpty()) {
                        argv.add("-C");
                        argv.add(ipEdit.getText().toString());
                        savePreference("SP_IP_ADDR", ipEdit.getText().toString());
                    }
                }
            }

            // The callback receives the session's events; most route through postToast or postInfo
            // so the views are touched from the handler's thread.
            retroarch = new GameJNI.NdRetroarch(argv.toArray(new String[argv.size()]), new GameJNI.NdNativeCallback() {

                @Override
                public void onGameExit() {
                    postToast("Game exit");
                }

                @Override
                public boolean savePic(String fileName, byte[] picData, int width, int height) {
                    return GameUtil.savePic(fileName, picData, width, height);
                }

                @Override
                public String getUserLanguageString() {
                   // Builds a language tag from the default locale: "en" plus "US" gives "en_US",
                   // a missing country gives just the language, and a missing language falls back
                   // to "en".
                   String language = Locale.getDefault().getLanguage();
                   String country = Locale.getDefault().getCountry();
                   if (language.length() == 0) {
                       return "en";
                   }
                   if (country.length() == 0) {
                       return language;
                   }
                   return language + "_" + country;
                }

                @Override
                public void onStateSaved(int stateSlot, String statePath, String shotPath) {
                    showInfo(1, String.valueOf(stateSlot), statePath, shotPath);
                }

                @Override
                public void onError(int err, String msg) {
                    postToast("err: " + err + " msg: " + msg);
                }

                @Override
                public void onStateChanged(int newState) {
                    postToast("game state changed " + newState);
                }

                @Override
                public void onNetStateChanged(int newState) {
                    postToast("net state changed " + newState);
                }

                @Override
                public void onNetPlayerChanged(String name, int id, boolean joinedOrLeft, boolean self) {
                    postToast("net player changed " +
                            name + " - " +
                            id +
                            (joinedOrLeft ? "join" : "left") +
                            (self ? "yourself" : "other"));
                }

                @Override
                public void getInputDesc(GameBtnInfo[] infos) {

                    String info = "Input Desc:\n";
                    for (GameBtnInfo g: infos) {
                        Log.i("BsDemoActivity", g.toString());
                        info += g.toString() + "\n";
                    }
                    postInfo(info);
                }
            });

            // The window is attached right after run, using the surface last stored by
            // surfaceCreated.
            retroarch.run();
            retroarch.setWindow(surface);
        }
    }

    /**
     * Thread-independent toast: wraps the text in a what == 0 message for messageHandler.
     */
    private void postToast(String msg){

        postMessage(0, "toast", msg);
    }

    /**
     * A fresh Bundle holds a single string under the given key, which must match the key
     * handleMessage reads for that type.
     */
    private void postMessage(int type, String key, String msg){
        Message message = new Message();
        message.what = type;
        Bundle bundle = new Bundle();
        bundle.putString(key, msg);
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    private void postInfo(String msg){
        postMessage(1, "info", msg);
    }

    /**
     * The request code comes back in onActivityResult and decides which path the chosen file
     * fills.
     */
    private void chooseFile(int requestCode){

        SystemBrowerManagerKt.callFile(this, Environment.getExternalStorageDirectory(), requestCode);
    }

    /**
     * A cancelled pick (null data) leaves all paths untouched. Each accepted pick saves its path
     * and refreshes the path info.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1){
            if (null == data) {
                return;
            }
            // The core is not used where it was picked; it is copied into the app's data directory
            // under the same file name.
            File core = FileManagerKt.getFileFromUri(data.getData());
            final String sourCorePath = core.getAbsolutePath();
            // corePath and the saved preference point at the destination before the copy ends, and
            // copyingCore keeps startGame from using a partial file.
            corePath = getApplication().getApplicationInfo().dataDir + "/cores/" + core.getName();
            savePreference("SP_CORE_PATH", corePath);
            // The copy runs off the main thread so a large core does not block the UI; the path
            // info is shown before the copy finishes.
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    copyFile(sourCorePath, corePath);
                }
            }.start();
            showInfo(0, gamePath, corePath, savePath, statePath);
        } else  if (requestCode == 2){
            if (null == data) {
                return;
            }
            gamePath = FileManagerKt.getFileFromUri(data.getData()).getAbsolutePath();
            savePreference("SP_GAME_PATH", gamePath);
            showInfo(0, gamePath, corePath, savePath, statePath);
        }else if (requestCode == 3) {
            if (null == data) {
                return;
            }
            statePath = FileManagerKt.getFileFromUri(data.getData()).getAbsolutePath();
            savePreference("SP_STATE_PATH", statePath);
            showInfo(0, gamePath, corePath, savePath, statePath);
        }
    }

    /**
     * Stores the surface for later sessions, and re-attaches it when a session is already running
     * (state above 0), undoing what onPause detached.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        surface = holder.getSurface();

        if (retroarch != null && retroarch.getGameState() > 0){
            retroarch.setWindow(surface);
            retroarch.windowFocusChanged(true);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Loops over every panel id, so the matching panel is shown and the rest are hidden.
     */
    private void showPanel(int panelId){

        for (int id: panelIds) {
            setPanelVisibility(id, panelId);
        }
    }

    /**
     * INVISIBLE rather than GONE, so hidden panels keep their layout space.
     */
    private void setPanelVisibility(int id, int visibleId){

        findViewById(id).setVisibility(id == visibleId ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Type 0 shows the four paths, 1 a saved state's slot and files, 2 one stick's x and y, and 3
     * user, pressed flag and key mask; infos must hold as many strings as that type reads, and an
     * unknown type changes nothing.
     */
    private void showInfo(int type, String ... infos){

        switch (type){
            case 0:
                setInfoText("游戏路径：" + infos[0] + "\n核心路径：" + infos[1] + "\n保存路径：" + infos[2] + "\n存档路径：" + infos[3]);
                break;
            case 1:
                setInfoText("保存索引：" + infos[0] + "\n保存文件：" + infos[1] + "\n保存截图：" + infos[2]);
                break;
            case 2:
                setInfoText("手柄：" + infos[0] + "\n" + "x: " + infos[1] + "\n" + "y: " + infos[2]);
                break;
            case 3:
                setInfoText("用户：" + infos[0] + "\n是否有按键: " + infos[1] + "\n按键值: " + infos[2]);
                break;
        }
    }

    /**
     * Must run on the main thread, which is why other threads post a what == 0 message instead.
     */
    private void showToast(String text){
        Log.i("BsDemoActivity", text);
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies byte by byte in 1024-byte chunks. A missing source returns at once with the flag
     * cleared, and an I/O error is only printed before the flag is cleared.
     */
    private void copyFile(String sourPath, String desPath){

        Log.i("BsDemoActivity", "copy file --- src: " + sourPath + " rst: " + desPath);
        copyingCore = true;
        File source = new File(sourPath);
        if (!source.exists()) {
            copyingCore = false;
            return;
        }

        File des = new File(desPath);
        // Creates the cores directory on first use, so the output stream can open the destination
        // file.
        if (!des.getParentFile().exists()){
            des.getParentFile().mkdirs();
        }

        try {
            byte[] buffer = new byte[1024];
            FileInputStream fis = new FileInputStream(source);
            FileOutputStream fos = new FileOutputStream(des);
            int num;
            while ((num = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, num);
            }
            fos.flush();
            fis.close();
            fos.close();
        }catch (FileNotFoundException fne) {
            fne.printStackTrace();
        }catch (IOException ie){
            ie.printStackTrace();
        }
        copyingCore = false;
    }

    /**
     * commit writes the preference synchronously, so the value is stored before the method
     * returns.
     */
    private void savePreference(String key, String value){
        SharedPreferences pref = getSharedPreferences("BsDemoActivity", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null when the key was never saved, which bindRunPanel uses to tell a stored value
     * from none.
     */
    private String loadPreference(String key){
        SharedPreferences pref = getSharedPreferences("BsDemoActivity", MODE_PRIVATE);
        return pref.getString(key, null);
    }

    /**
     * When leaving the foreground with a running session, focus is dropped and the window
     * released; surfaceCreated attaches the new surface on return.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (retroarch != null && retroarch.getGameState() > 0){
            retroarch.windowFocusChanged(false);
            retroarch.windowDestroy();
        }
    }

    /**
     * mkdirs also creates missing parent folders, and existing folders are left as they are.
     */
    private void ensureSaveDirs(){
        File saveDir = new File(savePath + "/saves");
        File stateDir = new File(savePath + "/states");
        if (!saveDir.exists()){
            saveDir.mkdirs();
        }

        if (!stateDir.exists()){
            stateDir.mkdirs();
        }
    }
}
