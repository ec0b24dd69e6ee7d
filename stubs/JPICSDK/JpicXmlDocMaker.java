// Stand-in for the host program's SDK (JPICSDK), which no registry serves: the driver only declares
// a field of this type, so it is empty.
package JPICSDK;

public class JpicXmlDocMaker {
}
