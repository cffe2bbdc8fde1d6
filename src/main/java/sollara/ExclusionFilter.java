package sollara;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

final class ExclusionFilter implements FilenameFilter {

  private Pattern[] patterns = null;

  ExclusionFilter(String[] patterns) {
    if (patterns != null) {
      this.patterns = new Pattern[patterns.length];
      for (int i = 0; i < patterns.length; i++) {
        // We only support * and ? wildcards
        String patternStr = patterns[i].replaceAll("[^*?\\p{Alnum}]", "\\\\$0").
                replaceAll("\\*", "\\.*").
                replaceAll("\\?", "\\.");
        this.patterns[i] = Pattern.compile(patternStr);
      } // for
    } // if
  } // ExclusionFilter(String[] patterns)

  public final boolean accept(File dir, String name) {
    if (this.patterns == null) {
      return true;
    } else if (new File(dir, name).list() != null) {
      return true; // accept all directories
    }

    for (Pattern pattern : this.patterns) {
      // matches() needs the whole name to fit, not just part of it.
      if (pattern.matcher(name).matches()) {
        return false;
      } // if
    } // for
    return true;
  } // public boolean accept(File dir, String name)
} // ExclusionFilter
