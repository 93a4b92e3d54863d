/*
 * Runs a paged intro tutorial that crossfades a single ImageView between drawables. Buttons and
 * horizontal flings both call updateUI with a NEXT, BACK or SKIP mode code. updateUI moves
 * currentView and prevView, then setButtonView picks which buttons show, and a TransitionDrawable
 * fades from the previous image to the current one. The finish button closes the intro and, after
 * a first sign-up, opens the navigation drawer screen.
 */
package com.alrozo.reallife_exp.view.supportview;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alrozo.reallife_exp.NavDrawerActivity;
import com.alrozo.reallife_exp.R;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;

public class IntroActivity extends RealLifeExpActivity implements
		View.OnClickListener {

	private GestureDetector gestureDetector;	
	/**
	 * Fling limits in pixels and pixels per second: a swipe must travel more than 120
	 * horizontally, stray no more than 250 vertically, and move faster than 200.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private static final int SWIPE_MAX_OFF_PATH = 250;
	
	/**
	 * Mode codes for updateUI; they are negative, so they are distinct from any page index.
	 */
	public int NEXT = -991;
	public int BACK = -992;
	public int SKIP = -993;
	
	public View.OnTouchListener gestureListener;
	
	/**
	 * Index into INTRO_BG of the page shown. prevView is the page faded from, and after a SKIP it
	 * holds the page the user skipped from.
	 */
	public int currentView;
	public int prevView;
	
	public ImageView introImageView;
	
	public Button startButton;
	public Button nextButton;
	public Button backButton;
	public Button skipButton;
	public Button finishButton;
	
	public boolean animFinished;
	
	/**
	 * Pages run from START_INTRO to TOTAL_INTRO, so INTRO_BG needs TOTAL_INTRO + 1 entries, with
	 * index 0 as the dummy slot.
	 */
	public int TOTAL_INTRO = 12;
	public int START_INTRO = 1;
	
	public int [] INTRO_BG = new  int [] {
		R.drawable.download_lifepak01,//Dummy
		R.drawable.download_lifepak01,//Start
		R.drawable.download_publicpak03,
		R.drawable.download_semi_private_pak04,
		R.drawable.sus05,
		R.drawable.nis06,
		R.drawable.uis07,
		R.drawable.ended08,
		R.drawable.option_delete09,
		R.drawable.option_info10,
		R.drawable.navigationdrawer11,
		R.drawable.tutorial12,
		R.drawable.tutorial13
	};
	
	public boolean isFirstSignUp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro_layout);
		
		isFirstSignUp = getIntent().getBooleanExtra("isFirstSignUp", false);
		
		gestureDetector = new GestureDetector(this, new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        
        introImageView = (ImageView)findViewById(R.id.introImageView);
        
        startButton = (Button) findViewById(R.id.introStartButton);
        nextButton = (Button) findViewById(R.id.introNextButton);
        backButton = (Button) findViewById(R.id.introBackButton);
        skipButton = (Button) findViewById(R.id.introSkipButton);
        finishButton = (Button) findViewById(R.id.introFinishButton);
        
        startButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        
        introImageView.setOnTouchListener(gestureListener);
        
		init();
	}

	private void init() {
		// Starts one below the first page so the following NEXT lands on page 1; updateUI raises
		// prevView to 1, so the first fade is page 1 onto itself.
		currentView = START_INTRO - 1;
		animFinished = true;
		updateUI(NEXT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_intro, menu);
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.introStartButton:
			startButtonActivity();
			break;
		case R.id.introNextButton:
			nextButtonActivity();
			break;
		case R.id.introBackButton:
			backButtonActivity();
			break;
		case R.id.introSkipButton:
			skipButtonActivity();
			break;
		case R.id.introFinishButton:
			finshButtonActivity();
			break;
			
		default:
			break;
		}
	}
	
	private void startButtonActivity() {
		updateUI(NEXT);
	}

	private void nextButtonActivity() {
		updateUI(NEXT);
	}

	private void backButtonActivity() {
		updateUI(BACK);
	}

	private void skipButtonActivity() {
		updateUI(SKIP);
	}
	
	public void setButtonView() {
		// Page 1 shows start and skip only; pages 2 to 11 show next, back and skip; page 12 shows
		// back and finish.
		if (currentView == START_INTRO)
			startButton.setVisibility(View.VISIBLE);
		else
			startButton.setVisibility(View.INVISIBLE);
		
		if (currentView == TOTAL_INTRO)
			skipButton.setVisibility(View.INVISIBLE);
		else
			skipButton.setVisibility(View.VISIBLE);
		
		if (currentView > START_INTRO && currentView < TOTAL_INTRO)
			nextButton.setVisibility(View.VISIBLE);
		else
			nextButton.setVisibility(View.INVISIBLE);
		
		
		if (currentView == START_INTRO)
			backButton.setVisibility(View.INVISIBLE);
		else
			backButton.setVisibility(View.VISIBLE);
		
		if (currentView == TOTAL_INTRO)
			finishButton.setVisibility(View.VISIBLE);
		else
			finishButton.setVisibility(View.INVISIBLE);
	}
	
	public void updateUI(int inMode) {
		if (!animFinished)
			return;
		// SKIP jumps straight to the last page but keeps the current page in prevView; for
		// example, skipping from 5 sets prevView to 5 and currentView to 12.
		if (inMode == SKIP) {
			prevView = currentView;
			currentView = TOTAL_INTRO;
		} else if (inMode == NEXT) {
			if (currentView < TOTAL_INTRO) {
				prevView = currentView;
				if (prevView < START_INTRO)
					prevView = START_INTRO;
				currentView++;
			} else return;
		} else if (inMode == BACK) {
			// BACK does nothing on page 1. From page 12 it returns to prevView, so after skipping
			// from 5 it goes back to 5. On other pages it steps down one, for example from 7 to 6.
			// In every case prevView becomes the page just left.
			if (currentView <= START_INTRO)
				return;
			else {
				int oldView = currentView;
				// From the last page, return to the page the user came from
				if (currentView == TOTAL_INTRO)
					currentView = prevView;
				else 
					currentView--;
				prevView = oldView;
			}
		} else return;
		
		animFinished = false;
		setButtonView();
		
		Drawable[] layers = new Drawable[2];
		Resources res = getResources();
		// Layer 0 is the old page and layer 1 the new one; startTransition fades from the first
		// layer to the second over 500 ms.
		layers[0] = res.getDrawable(INTRO_BG[prevView]);
		layers[1] = res.getDrawable(INTRO_BG[currentView]);
		
		TransitionDrawable crossfader = new TransitionDrawable(layers);
		introImageView.setImageDrawable(crossfader);

		crossfader.startTransition(500);
		animFinished =  true;
	}
	
	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Returning true for the down event lets the detector keep receiving the rest of the
		 * gesture, which onFling needs.
		 */
		public boolean onDown(MotionEvent e) {
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			int screenBlank = 0;
			try {
				if (Math.abs(e1.getY() - e2.getY()) > IntroActivity.SWIPE_MAX_OFF_PATH)
					return false;

				// A right-to-left swipe goes forward and a left-to-right swipe goes back. For
				// example, moving from x 400 to x 250 covers 150 px, which is over the 120
				// minimum, so the next page loads if the swipe is fast enough.
				if (e1.getX() - e2.getX() > screenBlank
						+ IntroActivity.SWIPE_MIN_DISTANCE && Math.abs(velocityX) > IntroActivity.SWIPE_THRESHOLD_VELOCITY) {
					updateUI(NEXT);
				} else if (e2.getX() - e1.getX() > screenBlank
						+ IntroActivity.SWIPE_MIN_DISTANCE && Math.abs(velocityX) > IntroActivity.SWIPE_THRESHOLD_VELOCITY) {
					updateUI(BACK);
				}
			} catch (Exception e) {
				// ignored
			}
			return false;
		}
	}
	
	public void finishIntroduction() {
		// Only a first sign-up continues to NavDrawerActivity; otherwise the intro only closes.
		if (isFirstSignUp) {
			startActivity(new Intent(IntroActivity.this,
					NavDrawerActivity.class));
		}
		finish();
	}
	
	private void finshButtonActivity() {
		finishIntroduction();
	}
}
