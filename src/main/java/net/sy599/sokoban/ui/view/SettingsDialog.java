/*
 * Lets the user toggle music and sound effects. Each checkbox writes straight to a static
 * SoundManager flag as it changes, so OK and close only dismiss the dialog. A music change is also
 * reported to the hosting context when that context implements MusicListener.
 */
package net.sy599.sokoban.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import net.sy599.sokoban.R;
import net.sy599.sokoban.SoundManager;

public final class SettingsDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private MusicListener musicListener;

    public SettingsDialog(Context context) {
        super(context, R.style.Dialog);

        setContentView(R.layout.dialog_setting);
        setCanceledOnTouchOutside(true);

        ((CheckBox) findViewById(R.id.music)).setChecked(SoundManager.musicEnabled);
        ((CheckBox) findViewById(R.id.music)).setOnCheckedChangeListener(this);
        ((CheckBox) findViewById(R.id.sound)).setChecked(SoundManager.effectsEnabled);
        ((CheckBox) findViewById(R.id.sound)).setOnCheckedChangeListener(this);

        findViewById(R.id.dialog_ok).setOnClickListener(this);
        findViewById(R.id.dialog_close).setOnClickListener(this);

        // Without a MusicListener context the flag still changes, but nothing is told about it.
        if (context instanceof MusicListener) {
            musicListener = (MusicListener) context;
        }
    }

    /**
     * The checked states are set before this listener is attached, so only user changes reach it.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.music) {
            SoundManager.musicEnabled = isChecked;
            if (musicListener != null) {
                musicListener.onMusicToggled();
            }
        } else if (buttonView.getId() == R.id.sound) {
            SoundManager.effectsEnabled = isChecked;
        }
    }

    @Override
    public final void onClick(View v) { dismiss(); }
}
