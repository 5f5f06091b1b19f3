/*
 * Shows the full almanac for one date out of a list of matching dates from the search screen, with
 * a horizontal strip of date buttons for moving between them. onCreate measures the display, loads
 * the date list and opens the holiday database, then setupViews builds the buttons and calls
 * showDay, which fills every field from a LunarCalendar for the selected date. The prev and next
 * buttons, the date buttons, flings and taps all go through navigate, which moves selectedIndex,
 * scrolls the strip and redraws. A configuration change reloads the layout and rebuilds the views
 * but keeps selectedIndex and the date list.
 */
package com.taltanor.chinesecalendar;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;

public class dayViewActivity extends Activity implements GestureDetector.OnGestureListener,
		View.OnClickListener
{
	/**
	 * Each gap view between date buttons is half this value wide, so 2 px.
	 */
	private static int spacing = 4;
	private GestureDetector gestureDetector;

	/**
	 * Each entry is a "year/month/day/weekday" string with weekday 0 for Sunday through 6 for
	 * Saturday, as findThingActivity builds it.
	 */
	private ArrayList dates = new ArrayList();

	private int selectedIndex = 0;

	/**
	 * When true, showDay scales text sizes and some widths to the screen width, and showDay clears
	 * it after its first run.
	 */
	private boolean fitToScreen = true;

	private int orientation, screenWidth, screenHeight, densityDpi;

	private AdView adView;

	private HolidyDatabase database = null;

	/**
	 * Single digits get a leading zero: 5 gives "05", while 12 stays "12".
	 */
	private static String padTwo( int i )
	{
		return ( i >= 10 ? String.valueOf( i ) : "0" + String.valueOf( i ) );
	}

	private void initDisplay()
	{
		// These pixel sizes follow the current rotation, so they are measured again on every
		// configuration change.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		int larger = Math.max( screenWidth, screenHeight );

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics( metrics );

		densityDpi = metrics.densityDpi;

		// Small screens are locked to portrait and not scaled.
		if ( larger < (int) ( 320.0 * ( densityDpi / 160.0 ) * 2.0 ) )
		{
			// The limit is twice 320 dp in pixels: at 160 dpi a longer side under 640 px locks
			// portrait, and at 320 dpi the limit is 1280 px.
			this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			orientation = Configuration.ORIENTATION_PORTRAIT;
			fitToScreen = false;
		}
		else
		{
			orientation = getResources().getConfiguration().orientation;
			fitToScreen = true;
		}

	}

	private void setupViews()
	{
		// Landscape doubles the 320 dp reference width that the scale factor divides by.
		float scale = (float) ( ( orientation == Configuration.ORIENTATION_LANDSCAPE ) ? 2.0
				: ( 1.0 ) );

		float s = 1.0f;

		// s is the screen width in dp over the reference width, e.g. 720 px at 320 dpi in portrait
		// gives 720 / 2 / 320 = 1.125.
		if ( fitToScreen )
			s = (float) ( screenWidth
					/ ( (double) densityDpi / 160 ) / ( 320 * scale ) );
		else
			s = 1.0f;

		if ( orientation == Configuration.ORIENTATION_LANDSCAPE )
		{
			LinearLayout descLayout = (LinearLayout) findViewById( R.id.desc_layout );
			LayoutParams params = descLayout.getLayoutParams();
			// In landscape the description panel is set to 320 dp scaled by s, e.g. 320 * 2 *
			// 1.125 = 720 px at 320 dpi.
			params.width = (int) ( 320 * ( (double) densityDpi / 160 ) * s );
			descLayout.setLayoutParams( params );
		}

		Button prevbtn = (Button) findViewById( R.id.prevbtn );
		// The buttons follow selectedIndex, which a configuration change keeps.
		prevbtn.setEnabled( selectedIndex != 0 );
		prevbtn.setOnClickListener( this );

		( (Button) findViewById( R.id.nextbtn ) ).setEnabled( selectedIndex != dates.size() - 1 );
		( (Button) findViewById( R.id.nextbtn ) ).setOnClickListener( this );

		LinearLayout layout = (LinearLayout) findViewById( R.id.datelayout );

		// One button per date, with a thin spacer after every button except the last.
		for ( int i = 0; i < dates.size(); i++ )
		{
			Button btn = new Button( this );
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

			btn.setLayoutParams( params );

			String date = ( (String) this.dates.get( i ) );
			String[] items = date.split( "/" );

			String year = items[0];
			String month = items[1];
			String day = items[2];
			// Only month, day and weekday appear on the button, and the weekday number indexes
			// chineseCalendar.weekNames.
			String week = chineseCalendar.weekNames[Integer
					.parseInt( items[3] )];

			String text = month + "/" + day + "\n(" + week + ")";

			btn.setGravity( android.view.Gravity.CENTER );

			btn.setText( text );

			// Button ids are 61440 plus the list index, which onClick, showDay and navigate turn
			// back into an index.
			btn.setId( 61440 + i );
			btn.setOnClickListener( this );

			layout.addView( btn );

			if ( i < dates.size() - 1 )
			{
				// add space between dates.
				View v = new View( this );
				LayoutParams p = new LayoutParams(
						dayViewActivity.spacing / 2, LayoutParams.MATCH_PARENT );
				v.setLayoutParams( p );

				layout.addView( v );
			}
		}

		// showDay must run after the buttons exist because it restyles them by id.
		showDay( selectedIndex );
		setupAd();

		gestureDetector = new GestureDetector( this );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Remove title bar.
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );

		// requestWindowFeature has to come before setContentView, and initDisplay has to run
		// before setupViews because the scale factors use its measurements.
		initDisplay();

		setContentView( R.layout.dayview );

		// The date list arrives wrapped as the single element of the parcelable list extra "list".
		ArrayList arrayList = getIntent().getParcelableArrayListExtra( "list" );
		dates = (ArrayList) arrayList.get( 0 );

		database = new HolidyDatabase( this );

		// A database that fails to open is replaced by null, and showDay then hands null to
		// LunarCalendar.setHolidayDatabase.
		if ( !database.open() )
		{
			database = null;
		}

		setupViews();
	}

	/**
	 * Fills every field of the day view for dates[i] and marks its button as the selected one.
	 */
	private void showDay( int i )
	{
		String[] month_names = { "JANUARY", "FEBRUARY", "MARCH", "APRIL",
				"MAY", "JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER",
				"NOVEMBER", "DECEMBER" };

		String lunar_date;

		String date = (String) dates.get( i );

		String[] items = date.split( "/" );

		// year/month/day/weekday
		int year = Integer.parseInt( items[0] );
		int month = Integer.parseInt( items[1] );
		int day = Integer.parseInt( items[2] );
		int week = Integer.parseInt( items[3] );

		Calendar cal = Calendar.getInstance();
		cal.set( year, month - 1, day );

		LunarCalendar lunarCalendar = new LunarCalendar( this );
		lunarCalendar.setHolidayDatabase( database );
		lunarCalendar.setSolarDate( year, month, day );

		int color;

		// Weekends and holidays are drawn in red and other days in blue, across all the text
		// fields below.
		if ( week == 0 || week == 6 || lunarCalendar.isHoliday() )
			color = Color.RED;
		else
			color = Color.BLUE;

		float s = 1.0f;
		// This is the same factor as in setupViews: screen width in dp over 320 dp, or over 640 dp
		// in landscape.
		float scale = (float) ( ( orientation == Configuration.ORIENTATION_LANDSCAPE ) ? ( 2.0 ) * ( 320.0 )
				: 320.0 );

		if ( fitToScreen )
			s = (float) ( screenWidth
					/ ( (double) densityDpi / 160 ) / ( scale ) );
		else
			s = 1.0f;

		TextView syear = (TextView) findViewById( R.id.syear );
		syear.setTextColor( color );
		syear.setText( year + "" );
		// Each text size is scaled from the size already on the view, so a second scaling would
		// compound.
		syear.setTextSize( TypedValue.COMPLEX_UNIT_PX, syear.getTextSize() * s );

		TextView lunardate = (TextView) findViewById( R.id.lunardate );
		lunardate.setTextColor( color );

		LayoutParams params = lunardate.getLayoutParams();
		params.width = (int) ( params.width * s );

		lunar_date = LunarCalendar.LUNAR_MONTH_NAMES[lunarCalendar.getLunarMonth()] + "月"
				+ LunarCalendar.LUNAR_DAY_NAMES[lunarCalendar.getLunarDay()] + "日";

		lunardate.setText( lunar_date );
		lunardate.setTextSize( TypedValue.COMPLEX_UNIT_PX,
				lunardate.getTextSize() * s );

		TextView lyear = (TextView) findViewById( R.id.lyear );
		lyear.setTextColor( color );

		lyear.setText( lunarCalendar.getCyclicalYear() + " " + lunarCalendar.getLunarYearName() + "年" );
		lyear.setTextSize( TypedValue.COMPLEX_UNIT_PX, lyear.getTextSize() * s );

		TextView smonth = (TextView) findViewById( R.id.smonth );
		smonth.setTextColor( color );
		smonth.setText( month_names[month - 1] );
		smonth.setTextSize( TypedValue.COMPLEX_UNIT_PX,
				smonth.getTextSize() * s );

		TextView sday = (TextView) findViewById( R.id.sday );
		sday.setTextColor( color );
		sday.setText( day + "" );
		// The day number gets an extra 0.8 factor only while fitting to the screen.
		sday.setTextSize( TypedValue.COMPLEX_UNIT_PX, (float) ( ( fitToScreen ? .8 : 1.0 )
				* ( sday.getTextSize() * s ) ) );

		// A solar term for the day takes priority, and the holiday name is shown only when the
		// first term is empty.
		String solarTerm = lunarCalendar.getSolarTerms()[0];
		String termText;

		if ( "".equals( solarTerm ) )
			termText = lunarCalendar.getHolidayName();
		else
			termText = solarTerm;

		TextView term = (TextView) findViewById( R.id.term );
		term.setTextColor( color );
		term.setText( termText );
		term.setTextSize( TypedValue.COMPLEX_UNIT_PX, term.getTextSize()
				* s );

		TextView week7 = (TextView) findViewById( R.id.week );
		week7.setBackgroundColor( color );
		week7.setText( "星期" + chineseCalendar.weekNames[week] );
		week7.setTextSize( TypedValue.COMPLEX_UNIT_PX,
				week7.getTextSize() * s );

		TextView fugod = (TextView) findViewById( R.id.fugod );
		fugod.setTextColor( color );
		fugod.setText( "喜神\n" + lunarCalendar.getJoyGod() );
		fugod.setTextSize( TypedValue.COMPLEX_UNIT_PX, fugod.getTextSize()
				* s );

		TextView qigod = (TextView) findViewById( R.id.qigod );
		qigod.setTextColor( color );
		qigod.setText( "財神\n" + lunarCalendar.getWealthGod() );

		qigod.setTextSize( TypedValue.COMPLEX_UNIT_PX, qigod.getTextSize()
				* s );

		TextView ganzhidate = (TextView) findViewById( R.id.ganzhidate );

		params = ganzhidate.getLayoutParams();
		params.width = (int) ( params.width * s );

		ganzhidate.setTextColor( color );

		lunar_date = lunarCalendar.getCyclicalMonth() + "月" + lunarCalendar.getCyclicalDay() + "日";

		ganzhidate.setText( lunar_date );

		ganzhidate.setTextSize( TypedValue.COMPLEX_UNIT_PX,
				ganzhidate.getTextSize() * s );

		TextView fight = (TextView) findViewById( R.id.fight );
		fight.setText( lunarCalendar.getFightText() );

		fight.setTextSize( TypedValue.COMPLEX_UNIT_PX, fight.getTextSize()
				* s );

		TextView daystar = (TextView) findViewById( R.id.daystar );
		String str_daystar = lunarCalendar.getDayStar();
		daystar.setText( str_daystar );
		daystar.setTextSize( TypedValue.COMPLEX_UNIT_PX, daystar.getTextSize()
				* s );

		// The day-star text decides the badge colour: any text containing 吉 gets red, and anything
		// else gets the fixed 0xffaa00ff colour.
		if ( str_daystar.contains( "吉" ) )
			daystar.setBackgroundColor( Color.RED );
		else
			daystar.setBackgroundColor( 0xffaa00ff );

		TextView fetustatus = (TextView) findViewById( R.id.fetustatus );
		fetustatus.setText( lunarCalendar.getFetusStatus() );
		fetustatus.setTextSize( TypedValue.COMPLEX_UNIT_PX,
				fetustatus.getTextSize() * s );

		TextView canlist = (TextView) findViewById( R.id.canlist );
		TextView nolist = (TextView) findViewById( R.id.nolist );

		TextView canstr = (TextView) findViewById( R.id.canstr );
		canstr.setTextSize( TypedValue.COMPLEX_UNIT_PX, canstr.getTextSize()
				* s );
		// Small portrait screens hide the lists and show only the searched item.
		if ( orientation == Configuration.ORIENTATION_PORTRAIT
				&& screenHeight < 480 )
		{
			// Portrait screens under 480 px tall hide the suitable heading and list, and the small
			// label shows only the thing picked in the search, by its THING_NAMES index from the
			// "finditem" extra, defaulting to 0.
			canstr.setVisibility( View.GONE );
			canlist.setVisibility( View.GONE );

			TextView small = (TextView) findViewById( R.id.smallcan );

			small.setText( "宜  "
					+ LunarCalendar.THING_NAMES[getIntent().getIntExtra( "finditem", 0 )] );
		}
		else
			canlist.setText( lunarCalendar
					.getActivities( LunarCalendar.SUITABLE ) );

		canlist.setTextSize( TypedValue.COMPLEX_UNIT_PX, canlist.getTextSize()
				* s );

		TextView nostr = (TextView) findViewById( R.id.nostr );
		nostr.setTextSize( TypedValue.COMPLEX_UNIT_PX, nostr.getTextSize()
				* s );
		if ( orientation == Configuration.ORIENTATION_PORTRAIT
				&& screenHeight < 480 )
		{
			// The same small-screen test hides the unsuitable heading and list.
			nostr.setVisibility( View.GONE );
			nolist.setVisibility( View.GONE );
		}
		else
			nolist.setText( lunarCalendar
					.getActivities( LunarCalendar.UNSUITABLE ) );

		nolist.setTextSize( TypedValue.COMPLEX_UNIT_PX, nolist.getTextSize()
				* s );

		String[] timevalues = lunarCalendar.getHourLuck();
		String[] shichenvalues = lunarCalendar.getHourNames();

		// The twelve hour slots map to views named time0 through time11, which are looked up by
		// resource name at run time.
		for ( int idx = 0; idx < 12; idx++ )
		{

			int id = getResources().getIdentifier( "id/time" + idx, null,
					getPackageName() );
			TextView tv = (TextView) findViewById( id );
			tv.setGravity( android.view.Gravity.CENTER );

			tv.setBackgroundColor( Color.TRANSPARENT );

			// Lucky hours get white text on a fixed background, an hour marked 吉 in getHourLuck
			// gets a fixed text colour, and the rest get black, with the background reset each
			// time because the views keep it between days.
			if ( lunarCalendar.isLuckyHour( idx ) )
			{
				tv.setTextColor( Color.WHITE );
				tv.setBackgroundColor( 0xffa52a2a );
			}
			else if ( timevalues[idx].equals( "吉" ) )
				tv.setTextColor( 0xff006400 );
			else
				tv.setTextColor( Color.BLACK );

			// The hour label is (23 + 2 * idx) mod 24, zero-padded: slot 0 gives 23, slot 1 gives
			// 01 and slot 11 gives 21.
			String prefix = shichenvalues[idx]
					+ padTwo( ( 22 + ( idx * 2 + 1 ) ) % 24 ) + "\n";

			// The clash branch is the one six places on in BRANCH_NAMES, e.g. slot 0 uses index 6
			// and slot 7 uses index 1, and the verdict is 吉 for lucky hours, 平 for other hours
			// marked 吉 and 凶 otherwise.
			tv.setText( prefix
					+ "沖"
					+ LunarCalendar.BRANCH_NAMES[( idx + 6 ) % 12]
					+ ( lunarCalendar.isLuckyHour( idx ) ? "吉"
							: ( timevalues[idx].equals( "吉" ) ? "平" : "凶" ) ) );

			tv.setTextSize( TypedValue.COMPLEX_UNIT_PX, tv.getTextSize()
					* s );

		}

		// Cleared so that later calls for other dates leave the already scaled sizes alone, and
		// initDisplay sets it again after a configuration change.
		fitToScreen = false;

		// Every date button is reset to the default background first, so only the current date
		// keeps the selected drawable.
		for ( int idx = 0; idx < dates.size(); idx++ )
		{
			View view = findViewById( 61440 + idx );

			view.setBackgroundResource( android.R.drawable.btn_default );
		}

		View view = findViewById( 61440 + i );

		view.setBackgroundResource( R.drawable.btn_default_selected );
	}

	@Override
	public void onClick( View view )
	{

		int id = view.getId();

		// Date buttons have ids from 61440 (0xF000), while generated resource ids such as prevbtn
		// are far larger, so ids below 0x10000 are taken as date buttons and turned back into an
		// index.
		if ( id < 0x10000 )
		{
			selectedIndex = id - 61440;
			// Mode 2 keeps the index just set and only scrolls and redraws.
			this.navigate( 2 );
			return;
		}

		switch ( id )
		{
			case R.id.prevbtn:
				this.navigate( 0 );
				break;
			case R.id.nextbtn:
				this.navigate( 1 );
				break;
		}

	}

	private void setupAd()
	{
		LinearLayout adlayout = (LinearLayout) findViewById( R.id.adlayout );
		// A new banner is created each time the views are built, and onConfigurationChanged
		// destroys the old one before that happens.
		adView = new AdView( this );

		adView.setAdUnitId( getString( R.string.adunit ) );
		adView.setAdSize( AdSize.BANNER );
		adlayout.addView( adView );

		// Initiate a generic request to load it with an ad
		AdRequest.Builder builder = new AdRequest.Builder();

		adView.loadAd( builder.build() );
	}

	/**
	 * what is 0 for previous, 1 for next and 2 for a direct jump, and stepping past either end
	 * returns before anything is redrawn.
	 */
	private void navigate( int what )
	{

		switch ( what )
		{
			case 0:
				if ( selectedIndex != 0 )
					this.selectedIndex--;
				else
					return;
				break;
			case 1:
				if ( selectedIndex != dates.size() - 1 )
					this.selectedIndex++;
				else
					return;
				break;
			// jump from the date view.
			case 2:
				break;
		}

		// Scrolling to the button's left edge minus its width leaves about one button of room
		// before the selected date, e.g. left 400 and width 100 scroll to x = 300.
		int width = ( (Button) findViewById( 61440
				+ this.selectedIndex ) )
				.getWidth();
		int left = ( (Button) findViewById( 61440
				+ this.selectedIndex ) ).getLeft();

		( (HorizontalScrollView) findViewById( R.id.horizontalScrollView1 ) )
				.smoothScrollTo( left - width, 0 );

		showDay( selectedIndex );

		// Prev and next are disabled at the ends of the list, matching the checks in setupViews.
		if ( selectedIndex == 0 )
		{
			Button btn = (Button) findViewById( R.id.prevbtn );
			btn.setEnabled( false );
		}
		else
		{
			Button btn = (Button) findViewById( R.id.prevbtn );
			btn.setEnabled( true );

		}

		if ( selectedIndex == dates.size() - 1 )
		{
			Button btn = (Button) findViewById( R.id.nextbtn );
			btn.setEnabled( false );
		}
		else
		{
			Button btn = (Button) findViewById( R.id.nextbtn );
			btn.setEnabled( true );

		}

	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );

		// The old banner is destroyed here because setupViews adds a new one to the reloaded
		// layout.
		if ( adView != null )
			adView.destroy();

		// Reloading the layout discards the scaled sizes, so initDisplay measures again and resets
		// fitToScreen before setupViews rebuilds, while selectedIndex and dates carry over in the
		// same activity.
		initDisplay();
		setContentView( R.layout.dayview );
		setupViews();
	}

	@Override
	public void onDestroy()
	{
		if ( adView != null )
			adView.destroy();

		// database is null when opening failed, so only an opened database is closed.
		if ( database != null )
			database.close();

		super.onDestroy();
	}

	@Override
	public boolean onDown( MotionEvent e )
	{
		return false;
	}

	@Override
	public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY )
	{

		// A horizontal movement over 150 px counts: moving left goes to the next date and moving
		// right to the previous one, and velocity is ignored.
		final int MIN = 150;

		if ( e2.getX() - e1.getX() < -MIN )
			this.navigate( 1 );
		else if ( e2.getX() - e1.getX() > MIN )
			this.navigate( 0 );

		return false;
	}

	@Override
	public void onLongPress( MotionEvent e )
	{
	}

	@Override
	public boolean onScroll( MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY )
	{
		return false;
	}

	@Override
	public void onShowPress( MotionEvent e )
	{
	}

	@Override
	public boolean onSingleTapUp( MotionEvent e )
	{

		// A tap on the right half of the display goes forward and a tap on the left half goes
		// back.
		if ( e.getX() > getWindowManager().getDefaultDisplay().getWidth() / 2 )
			navigate( 1 );
		else
			navigate( 0 );

		return false;
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		// Touches that no child view consumes reach the activity and are passed to the gesture
		// detector created in setupViews.
		return gestureDetector.onTouchEvent( event );
	}

	@Override
	public void onPause()
	{
		// The banner is paused before the activity's own onPause and resumed after its onResume.
		if ( adView != null )
			adView.pause();

		super.onPause();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		if ( adView != null )
			adView.resume();
	}
}
