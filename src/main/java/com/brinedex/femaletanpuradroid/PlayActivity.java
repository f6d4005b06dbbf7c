/*
 * Runs a looping drone player screen. The user picks a sur with setSurChooser, a scale row in the
 * RecyclerView list and a reed with setReadChooser, and each choice is written into the static
 * Config fields. playToggle then reads those fields to pick a raw sound from the Resources arrays
 * and start or stop it. While sound plays, the screen is kept on, an image spins, the background
 * cycles toward a colour tied to the sur, and the seek bar changes playback speed. Each stop path,
 * including a ringing phone caught by the PhoneStateListener, undoes the same effects: player
 * reset, seek bar at 0, play icon, animations cancelled and plain background.
 */
package com.brinedex.femaletanpuradroid;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class PlayActivity extends AppCompatActivity {

    Button kali;
    Button safed;
    Button mandra;
    Button madhyam;
    Button pancham;
    LinearLayout readLayout;
    LinearLayout scaleLayout;
    FloatingActionButton play;
    /**
     * Null until the first start in playToggle; a stop leaves it reset rather than released, and
     * the next start releases it and creates a fresh player.
     */
    MediaPlayer tanpuraPlayer;
    ImageView image;
    RotateAnimation rotate;
    RelativeLayout fullLayout;
    /**
     * Created anew on each start in playToggle, so it is null until the first start; the stop
     * paths cancel the one created last.
     */
    ValueAnimator colorAnimation;
    SeekBar speedBar;
    RecyclerView recyclerView;
    /**
     * Reassigned in onPause, so it refers to the listener created most recently, which is the one
     * registered when a TelephonyManager is available.
     */
    PhoneStateListener phoneStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        StartAppAd.disableAutoInterstitial();
        StartAppAd.disableSplash();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_play);

        recyclerView=findViewById(R.id.scaleView);

        kali=findViewById(R.id.kali);
        safed=findViewById(R.id.safed);
        mandra=findViewById(R.id.mandra);
        madhyam=findViewById(R.id.madhyam);
        pancham=findViewById(R.id.pancham);
        play=findViewById(R.id.play);
        scaleLayout=findViewById(R.id.scale_layout);

        image=findViewById(R.id.rotateImage);

        fullLayout=findViewById(R.id.fullLayout);
        readLayout=findViewById(R.id.readLayout);

        speedBar=findViewById(R.id.speedBar);
        // Progress runs from 0 to 5, the range the speed listener set up in playToggle turns into
        // speeds.
        speedBar.setMax(5);

        // endless rotation of the image around its centre
        rotate= new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // One full turn takes 5 seconds, the same period as the background colour cycle started in
        // playToggle.
        rotate.setDuration(5000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());

        //Detect a call and stop the sound
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    // Phone is ringing
                    try{
                        // Before the first play the player is null, so this throws and the catch
                        // swallows it, leaving only the unregister step below to run.
                        if(tanpuraPlayer.isPlaying()){
                            tanpuraPlayer.stop();
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            tanpuraPlayer.reset();
                            speedBar.setProgress(0);
                            play.setImageResource(R.drawable.ic_play);
                            rotate.cancel();
                            colorAnimation.cancel();
                            fullLayout.setBackgroundResource(R.color.background);
                        }
                    }catch(Exception e){}

                    // Unregisters the listener the field points to, so after one ringing call no
                    // more call states arrive until onPause registers a fresh listener.
                    TelephonyManager tm=
                            (TelephonyManager)PlayActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                    if(tm!=null) {
                        tm.listen(PlayActivity.this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        // Only call state events are requested; without a telephony service no listener is
        // registered and calls do not stop playback.
        TelephonyManager tm=(TelephonyManager)PlayActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm!=null){
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Bound to the play button. With all three choices made, a tap starts a new player when none
     * is playing and stops the one that is playing; with a choice missing, it only stops or shows
     * a hint. For example, the first tap creates and starts a player, the second stops and resets
     * it, and the third releases that player and creates a new one from the current Config values.
     */
    public void playToggle(View view){
        // reedChooser starts at 0 and scaleChooser at -1, so this test means a sur, a scale and a
        // reed have each been picked; setSurChooser puts scaleChooser back to -1.
        if(Config.surChooser!=0 && Config.reedChooser!=0 && Config.scaleChooser!=-1){
            // A player that is already playing is kept, so this branch only builds a new one;
            // reedChooser values other than 1 or 2 leave tanpuraPlayer unchanged.
            if(tanpuraPlayer==null || !tanpuraPlayer.isPlaying()){
                // the stopped player is released before a new one takes its place
                if(tanpuraPlayer!=null){
                    tanpuraPlayer.release();
                }
                if(Config.surChooser==1){
                    if (Config.reedChooser==1){
                        // scaleChooser is a row position in the sur's scale list, and it can index
                        // the matching media list because each scale list and its media lists have
                        // the same length.
                        tanpuraPlayer=MediaPlayer.create(this,Resources.kaliMediaList[Config.scaleChooser]);
                    }else if(Config.reedChooser==2){
                        tanpuraPlayer=MediaPlayer.create(this,Resources.kaliMediaList2[Config.scaleChooser]);
                    }

                }else if(Config.surChooser==2){
                    if (Config.reedChooser==1){
                        tanpuraPlayer=MediaPlayer.create(this,Resources.safedMediaList[Config.scaleChooser]);
                    }else if(Config.reedChooser==2){
                        tanpuraPlayer=MediaPlayer.create(this,Resources.safedMediaList2[Config.scaleChooser]);
                    }

                }else if(Config.surChooser==3){
                    if (Config.reedChooser==1){
                        tanpuraPlayer=MediaPlayer.create(this,Resources.mandraMediaList[Config.scaleChooser]);
                    }else if(Config.reedChooser==2){
                        tanpuraPlayer=MediaPlayer.create(this,Resources.mandraMediaList2[Config.scaleChooser]);
                    }
                }
            }
            // A newly created player is not yet playing, so the else branch starts it; only a
            // player kept by the check above reaches the stop branch.
            tanpuraPlayer.setLooping(true);
            if(tanpuraPlayer.isPlaying()){
                tanpuraPlayer.stop();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Shows an ad on about one stop in three, since Math.random is uniform from 0 up
                // to 1.
                if(Math.random()>0.66){
                    StartAppAd.showAd(this);
                }
                // reset returns the player to its idle state, so it is not restarted as is; the
                // next tap finds it not playing and builds a new one.
                tanpuraPlayer.reset();
                speedBar.setProgress(0);

                play.setImageResource(R.drawable.ic_play);
                rotate.cancel();
                colorAnimation.cancel();
                fullLayout.setBackgroundResource(R.color.background);
            }else{
                tanpuraPlayer.start();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                play.setImageResource(R.drawable.ic_stop_black_24dp);
                image.startAnimation(rotate);

                // The target colour depends on the sur; the animator fades from the plain
                // background to that colour over 5 seconds and repeats, and the listener below
                // writes each frame to fullLayout.
                if(Config.surChooser==1){
                    colorAnimation=ValueAnimator.ofObject(new ArgbEvaluator(),
                            getResources().getColor(R.color.background),getResources().getColor(R.color.kaliBackground));
                }else if(Config.surChooser==2){
                    colorAnimation=ValueAnimator.ofObject(new ArgbEvaluator(),
                            getResources().getColor(R.color.background),getResources().getColor(R.color.safedBackground));
                }else if(Config.surChooser==3){
                    colorAnimation=ValueAnimator.ofObject(new ArgbEvaluator(),
                            getResources().getColor(R.color.background),getResources().getColor(R.color.mandraBackground));
                }
                colorAnimation.setDuration(5000);
                colorAnimation.setRepeatCount(Animation.INFINITE);
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation){

                        fullLayout.setBackgroundColor((Integer)animation.getAnimatedValue());
                    }
                });
                colorAnimation.start();
            }
            // Every tap, stops included, installs a new listener that replaces the previous one;
            // it reads the tanpuraPlayer field when the bar moves, so it acts on the player
            // current at that moment.
            speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Speed is progress times 1.2, so with max 5 the speeds are 1.2, 2.4, 3.6, 4.8
                    // and 6.0; progress 0, where the bar starts, keeps the normal speed 1, as speed 0
                    // would pause the player.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Speed is only changed during playback, so moving the bar while stopped
                        // has no effect on the next start.
                        if(tanpuraPlayer.isPlaying()){
                            tanpuraPlayer.setPlaybackParams(
                                    tanpuraPlayer.getPlaybackParams().setSpeed(progress==0 ? 1f : progress*1.2f));
                        }
                    }else{
                        // Below Android 6.0 this toast appears on every progress change, including
                        // the setProgress(0) of a stop path when the bar had been moved.
                        Toast.makeText(PlayActivity.this, "Your phone doesn't support playback speed feature.", Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });


        }else{
            try{
                // A player can still be playing here because picking a new sur resets scaleChooser
                // to -1, so in that case this tap stops it; with nothing playing only the hint is
                // shown.
                if(tanpuraPlayer==null || !tanpuraPlayer.isPlaying()){
                    Toast.makeText(this, "Please select all the values", Toast.LENGTH_LONG).show();
                }else if(tanpuraPlayer.isPlaying()){

                    tanpuraPlayer.stop();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    if(Math.random()>0.66){
                        StartAppAd.showAd(this);
                    }
                    tanpuraPlayer.reset();
                    speedBar.setProgress(0);

                    play.setImageResource(R.drawable.ic_play);
                    rotate.cancel();
                    colorAnimation.cancel();
                    fullLayout.setBackgroundResource(R.color.background);
                }
            }catch(Exception e){}
        }
    }




    /**
     * Any view other than the madhyam button selects reed 2; the chosen button is dimmed to 0.7
     * alpha and the other is set back to full alpha.
     */
    public void setReadChooser(View view){
        if(view.getId()==R.id.madhyam){
            madhyam.setAlpha(0.7f);
            pancham.setAlpha(1f);
            Config.reedChooser=1;


        }else{
            madhyam.setAlpha(1);
            pancham.setAlpha(0.7f);
            Config.reedChooser=2;


        }
    }

    /**
     * Clears the scale choice and installs a fresh adapter, so the list shows the new sur's scale
     * names with none highlighted, and a scale must be tapped again before playToggle will start.
     * A view id other than the three buttons leaves surChooser unchanged but still clears the
     * scale.
     */
    public void setSurChooser(View view){
        scaleLayout.setVisibility(View.VISIBLE);
        if(view.getId()==R.id.kali){
            kali.setAlpha(0.7f);
            safed.setAlpha(1f);
            mandra.setAlpha(1f);
            Config.surChooser=1;
        }else if(view.getId()==R.id.safed){
            kali.setAlpha(1f);
            safed.setAlpha(0.7f);
            mandra.setAlpha(1f);
            Config.surChooser=2;
        }else if(view.getId()==R.id.mandra){
            kali.setAlpha(1f);
            safed.setAlpha(1f);
            mandra.setAlpha(0.7f);
            Config.surChooser=3;
        }
        Config.scaleChooser=-1;
        recyclerView.setAdapter(new ScaleAdapter());
    }

    /**
     * Reads Config.surChooser on every bind and count, so the rows follow the sur chosen last;
     * setSurChooser installs a new adapter on each change.
     */
    public class ScaleAdapter extends RecyclerView.Adapter<ScaleAdapter.ScaleViewHolder> {
        @NonNull
        @Override
        public ScaleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single, parent, false);
            return new ScaleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ScaleViewHolder holder, int position) {
            if(Config.surChooser==1){
                holder.scaleText.setText(Resources.kaliScaleList[position]);
            }else if(Config.surChooser==2){
                holder.scaleText.setText(Resources.safedScaleList[position]);
            }else if(Config.surChooser==3){
                holder.scaleText.setText(Resources.mandraScaleList[position]);
            }
            // only the chosen scale is highlighted, also in a recycled row
            holder.scaleText.setTextColor(getResources().getColor(
                    position==Config.scaleChooser ? R.color.colorPrimary : R.color.textColor));
        }

        @Override
        public int getItemCount() {
            // Stays 0 when no sur has been chosen, which gives an empty list.
            int dataCount=0;
            if(Config.surChooser==1) {
                dataCount=Resources.kaliScaleList.length;
            }else if(Config.surChooser==2) {
                dataCount=Resources.safedScaleList.length;
            }else if(Config.surChooser==3) {
                dataCount=Resources.mandraScaleList.length;
            }

            return dataCount;
        }

        public class ScaleViewHolder extends RecyclerView.ViewHolder {
            public TextView scaleText;
            public ScaleViewHolder(@NonNull View itemView) {
                super(itemView);
                scaleText=itemView.findViewById(R.id.scaleText);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        readLayout.setVisibility(View.VISIBLE);
                        try{
                            // On the first pick there is no previous row, so the tapped row is
                            // treated as the previous one; it is reset below and then highlighted
                            // again.
                            if(Config.scaleChooser==-1){
                                Config.scaleChooser=getAdapterPosition();
                            }
                            // reset the colour of the previously selected scale, then highlight this one;
                            // a previous row that is off screen is redrawn when it is bound again
                            RecyclerView.ViewHolder preHolder=recyclerView.findViewHolderForAdapterPosition(Config.scaleChooser);
                            if(preHolder!=null){
                                TextView preTV=preHolder.itemView.findViewById(R.id.scaleText);
                                preTV.setTextColor(getResources().getColor(R.color.textColor));
                            }else{
                                // The rebind runs later, after scaleChooser is updated below, so
                                // onBindViewHolder then paints the old row in the normal text
                                // colour.
                                notifyItemChanged(Config.scaleChooser);
                            }
                            // Picking a scale while sound plays does not change it; the new scale
                            // is used when playToggle next builds a player after a stop.
                            Config.scaleChooser=getAdapterPosition();
                            scaleText.setTextColor(getResources().getColor(R.color.colorPrimary));
                        }catch(Exception e){}
                    }
                });
            }

        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // The previous listener is removed, then a new one replaces the field's reference and is
        // registered, so the ringing behaviour applies again after an earlier call removed it and
        // only one listener is registered at a time.
        TelephonyManager tm=(TelephonyManager)PlayActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm!=null){
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    // Phone is ringing
                    try{
                        // Same stop steps as the listener in onCreate; before the first play the
                        // null player throws and the catch swallows it.
                        if(tanpuraPlayer.isPlaying()){
                            tanpuraPlayer.stop();
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            tanpuraPlayer.reset();
                            speedBar.setProgress(0);
                            play.setImageResource(R.drawable.ic_play);
                            rotate.cancel();
                            colorAnimation.cancel();
                            fullLayout.setBackgroundResource(R.color.background);
                        }
                    }catch(Exception e){}

                    TelephonyManager tm=
                            (TelephonyManager)PlayActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
                    if(tm!=null) {
                        // The field holds this listener, since onPause unregisters the old one
                        // before replacing it, so this stops the listener's own call events.
                        tm.listen(PlayActivity.this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        if(tm!=null){
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
