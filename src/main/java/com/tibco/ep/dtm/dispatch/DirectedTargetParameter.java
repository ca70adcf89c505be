package com.tibco.ep.dtm.dispatch;

import com.lanbeto.platform.invoke.Parameter;

/**
 * Base class for the parameters and results of directed calls.
 */
public class DirectedTargetParameter extends Parameter {
}
