package clientFunction;

/**
 * The SEL side of SharedFile
 */
public class SELSharedFile extends SharedFile {

}
