package sollara;

class NodePair {

	FileNode first;
	FileNode second;

    NodePair(FileNode first, FileNode second) {
		this.first = first;
		this.second = second;

		this.first.setParentNode(this.second);
		this.second.setParentNode(this.first);
    }

}
