/*
 * Hosts the equalizer pager while bound to the music playback service and hands that service to
 * callers through getPlayback. onCreate connects through MusicUtils; when the binder arrives, a
 * new EqualizerPagerFragment replaces the current one, and onDestroy disconnects and clears the
 * service. The menu opens an external audio effect panel for the current audio session.
 */
package us.syvitro.marine.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.audiofx.AudioEffect;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import us.syvitro.ellipse.R;
import us.syvitro.marine.fragments.EqualizerPagerFragment;
import us.syvitro.marine.utils.ActivityLauncher;
import us.syvitro.marine.helpers.MusicUtils;
import us.syvitro.marine.utils.ThemeHelper;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.service.PlaybackProvider;
import us.syvitro.util.DisplayState;
import us.syvitro.util.FragmentUtils;
import us.syvitro.util.Toaster;

public class EqualizerActivity extends ToolbarFragmentActivity implements ServiceConnection, PlaybackProvider {

	protected MusicUtils.PlaybackConnection session;
	protected IMusicService playbackService;

	@Override
	protected final Fragment createFragment() {
		return new EqualizerPagerFragment();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// A fragment shown before this point saw a null service, so a new pager replaces it once
		// the service is available.
		playbackService = IMusicService.MusicServiceStub.asInterface(binder);
		FragmentUtils.replaceFragment(this, new EqualizerPagerFragment());
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		playbackService = null;
	}

	@Override
	public final IMusicService getPlayback() {
		return playbackService;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.session = MusicUtils.connect(this, EqualizerActivity.this, this.getIntent());

        applyPrimaryColor(DisplayState.getInstance().getPrimaryColor());
        getSupportActionBar().setTitle(R.string.equalizer);
        ThemeHelper.applyTheme(this, getSupportActionBar(), findViewById(R.id.background));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The session is disconnected only once and then cleared, so getPlayback returns null
		// afterwards.
		if (this.session != null) {
			MusicUtils.disconnect(this, this.session);
			this.session = null;
			this.playbackService = null;
		}
	}

	@Override
	protected final void setContentFragment(Fragment fragment) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.equalizer_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.custom_eq) {
			try {
				Intent openIntent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
				openIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicUtils.getAudioSession(playbackService));
				ActivityLauncher.startActivitySafely(this, openIntent, R.string.no_custom_equalizer_found);
			} catch (SecurityException ex) {
				Toaster.showMessageRes(EqualizerActivity.this, R.string.no_custom_equalizer_found, Toast.LENGTH_LONG);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
