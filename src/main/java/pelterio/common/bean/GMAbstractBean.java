package pelterio.common.bean;

import java.io.Serializable;

/**
 * Root of the serializable beans. It holds no state of its own, so a subclass only adds its
 * fields.
 */
public abstract class GMAbstractBean implements Serializable {

	private static final long serialVersionUID = -2309561276380142816L;

}
