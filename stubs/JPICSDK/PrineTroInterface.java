// Stand-in for the host program's SDK (JPICSDK), which no registry serves: only what the driver uses.
package JPICSDK;

public interface PrineTroInterface {
	public void setOwner(PrineTroOwnerInterface owner);
	public PrineTroOwnerInterface getOwner();
	public boolean request(String uri);
}
