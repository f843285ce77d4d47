package base;

/**
 * The common base of the app's callback classes; it declares no members of its own.
 */
public abstract class AbstractBase {

}
