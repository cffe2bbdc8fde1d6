/*
 * Links two FileNodes as each other's peer when it is built.
 */
package sollara;

class NodePair {

	FileNode first;
	FileNode second;

    NodePair(FileNode first, FileNode second) {
		this.first = first;
		this.second = second;

		this.first.setPeerNode(this.second);
		this.second.setPeerNode(this.first);
    }

}
