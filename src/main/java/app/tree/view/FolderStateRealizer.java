package app.tree.view;

/**
 * A node realizer with the look of an open group or of a closed folder.
 */
public class FolderStateRealizer extends V.d.eA
{
	/**
	 * Defaults to false, so a new realizer has the open-group look.
	 */
	private boolean folder;

	public void setFolder(boolean folder)
	{
		this.folder = folder;
	}

	public boolean isFolder()
	{
		return folder;
	}
}
