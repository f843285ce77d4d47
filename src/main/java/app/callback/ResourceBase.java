/*
 * Abstract base that declares no members of its own beyond those of AbstractBase.
 */
package app.callback;

import base.AbstractBase;

public abstract class ResourceBase extends AbstractBase {

}
