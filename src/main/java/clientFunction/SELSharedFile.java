package clientFunction;

/**
 * Il lato SEL di SharedFile
 */
public class SELSharedFile extends SharedFile {

}
