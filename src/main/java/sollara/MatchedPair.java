/*
 * NodePair subtype that adds nothing beyond its type, built from two FileNodes.
 */
package sollara;

final class MatchedPair extends NodePair {

	MatchedPair(FileNode left, FileNode right) {
		super(left, right);
	}

}
