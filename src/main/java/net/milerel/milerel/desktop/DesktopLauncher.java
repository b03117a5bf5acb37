/*
 * Starts the desktop window from command-line options given as option/value pairs that set window
 * position, size, storage name and language. Any bad option ends the process before a window
 * opens. The storage and language values go onto a PlatformDesktop, which is handed to MileRel
 * with the window settings.
 */
package net.milerel.milerel.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import net.milerel.common.Misc;
import net.milerel.milerel.MileRel;

public class DesktopLauncher {

	public static void main (String[] args) {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.width = 1280;
        config.height = 760;
        String storage = null;
        String language = null;
        try {
            // Steps by two because each option takes the next argument as its value; for "-x 10
            // -l", k=2 fails the length check and throws.
            for (int k = 0; k < args.length; k += 2) {
                String o = args[k];
                if (k + 1 >= args.length)
                    throw new Exception("not enough arguments");
                else if (o.equals("-x"))
                    config.x = Integer.parseInt(args[k + 1]);
                else if (o.equals("-y"))
                    config.y = Integer.parseInt(args[k + 1]);
                else if (o.equals("-w"))
                    config.width = Integer.parseInt(args[k + 1]);
                else if (o.equals("-h"))
                    config.height = Integer.parseInt(args[k + 1]);
                else if (o.equals("-s"))
                    storage = args[k + 1];
                else if (o.equals("-l"))
                    language = args[k + 1];
                else
                    throw new Exception("unknown option " + o);
            }
        } catch (Throwable t) {
            // Catching Throwable also catches a NumberFormatException from a non-numeric
            // coordinate or size.
            System.out.println(t);
            Misc.msg("call: run [-l <lang>] [-x <x>] [-y <y>] [-s <storage>]");
            System.exit(-1);
        }
        // Options that were not given leave storage and language as null.
        PlatformDesktop platform = new PlatformDesktop();
        platform.storageName = storage;
        platform.language = language;
		new LwjglApplication(new MileRel(platform), config);
	}
}
