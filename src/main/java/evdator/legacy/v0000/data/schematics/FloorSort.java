package evdator.legacy.v0000.data.schematics;

import java.io.Serializable;

/**
 * Floor sort order of model files made before the alpha version; it is only read, so that those
 * files still open.
 */
public class FloorSort implements Serializable
{
    /**
     * Keep this at 1; changing it stops older serialized files from being read.
     */
    private static final long serialVersionUID = 1L;
}
