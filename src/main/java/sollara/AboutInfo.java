/*
 * Supplies the text lines of an about box and checks online for a newer build by comparing the
 * bundled version and revision with a properties file read from a URL. Build details come from the
 * about.properties resource next to this class. They are read lazily, on first use by either
 * public method. Until a read succeeds the defaults below stay in place, and each call tries the
 * read again.
 */
package sollara;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class AboutInfo {
    /**
     * Defaults shown when about.properties is absent or cannot be read.
     */
    private static String version = "Development";
    private static String revision = "";
    private static String buildTime = "";

    /**
     * True only after about.properties was read; a missing or unreadable resource leaves it false.
     */
    private static boolean loaded = false;

    public static String[] getAboutLines() {
        String[] lines = new String[5];
        
        lines[0] = "Directory Synchronizer";
        if(!loaded) {
            loadBuildInfo();
        }
        lines[1] = "Version " + version + ", Revision " + revision;
        lines[2] = "Build Time: " + buildTime;
        lines[3] = "\u00a9 Example Software 2007";
        lines[4] = "All rights reserved.";
        
        return lines;
    }

    /**
     * @return true if the version or revision published online differs from this build
     * @throws java.io.IOException if the published build info cannot be read
     */
    public static boolean isUpdateAvailable() throws IOException {
        // The sollara.update.url system property, when set, replaces the default address.
        final URL url = new URL(System.getProperty("sollara.update.url", "http://downloads.example/downloads/SollaRa.build"));
        final Properties props = new Properties();
        try (InputStream in = url.openStream()) {
            props.load(in);
        }

        if(!loaded) {
            loadBuildInfo();
        }
        
        // getProperty returns null for a missing key, and equals(null) is false, so a published
        // file lacking Version or Revision also reports an update.
        if (!version.equals(props.getProperty("Version"))) {
            return true;
        }

        if (!revision.equals(props.getProperty("Revision"))) {
            return true;
        }

        return false;
    }
    
    private static void loadBuildInfo() {
        URL url = AboutInfo.class.getResource("about.properties");
        
        if(url == null) {
            return;
        }
        
        try {
            Properties props = new Properties();
            try (InputStream in = url.openStream()) {
                props.load(in);
            }

            // A key absent from the resource becomes "Missing", replacing the default rather than
            // keeping it.
            version = props.getProperty("Version", "Missing");
            revision = props.getProperty("Revision", "Missing");
            buildTime = props.getProperty("BuildTime", "Missing");
            loaded = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
