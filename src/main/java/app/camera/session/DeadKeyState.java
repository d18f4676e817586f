/*
 * Keeps one pending dead-key code: combineDeadKey stores a combining accent and merges it into the
 * next key, readFrom builds a state from a byte record, and a() returns the stored code.
 */
package app.camera.session;

import android.content.Context;
import android.view.KeyCharacterMap;

import e5.c_2;

import app.camera3.jc;

import x2.e_2;

public final class DeadKeyState implements c_2 {
    public int deadKeyCode;

    public DeadKeyState() {
        deadKeyCode = 0;
    }

    public DeadKeyState(int deadKeyCode) {
        this.deadKeyCode = deadKeyCode;
    }

    public static DeadKeyState readFrom(e_2 reader) {
        byte[] data = reader.a;
        // skip two bytes
        int position = reader.b + 2;
        jc.c(position >= 0 && position <= reader.c);
        reader.b = position;
        reader.a(1);
        // The & 0xFF reads the byte as unsigned before the shift, so 0x0A gives 5 and 0x90 gives
        // 72 rather than a negative value.
        int len = ((data[reader.b++] & 0xFF) >> 1);
        reader.a(1);
        byte flags = data[reader.b++];
        // Only lengths 4, 5, 7, 8, 9 and 10 yield a state; any other, such as 6 from byte 0x0C,
        // returns null.
        switch (len) {
            case 4, 5, 7, 8, 9, 10 -> {
                return new DeadKeyState(len);
            }
        }
        return null;
    }

    @Override
    public int a(final Context context, final String moduleId) {
        return this.deadKeyCode;
    }

    @Override
    public int d(final Context context, final String moduleId, final boolean forceStaging) {
        return 0;
    }

    public Character combineDeadKey(int eventCode) {
        char unicode = (char) eventCode;
        int previousEventCode = this.deadKeyCode;
        // A code with the combining-accent bit is stored as pending, or merged with an earlier
        // pending accent; the returned char is the low 16 bits of the unmasked code.
        if ((eventCode & KeyCharacterMap.COMBINING_ACCENT) != 0) {
            eventCode = eventCode & KeyCharacterMap.COMBINING_ACCENT_MASK;
            if (previousEventCode != 0) {
                this.deadKeyCode =
                        KeyCharacterMap.getDeadChar(previousEventCode, eventCode);
            } else {
                this.deadKeyCode = eventCode;
            }
        } else {
            if (previousEventCode != 0) {
                final int combinedEventCode =
                        KeyCharacterMap.getDeadChar(previousEventCode, eventCode);
                // getDeadChar gives 0 when the pair has no combined character, and the plain key
                // is then returned unchanged.
                if (combinedEventCode > 0) {
                    // noinspection DataFlowIssue
                    unicode = (char) combinedEventCode;
                }
                this.deadKeyCode = 0; // reset the dead key
            }
        }
        return unicode;
    }
}
