package com.pelrara.sametime.core.comparch;

/**
 * The implementation behind a component; it takes part in the group as a part does.
 */
public abstract class STCompImpl extends STCompPart
{
    protected STCompImpl(String compName, STSession session)
    {
        super(compName, session);
    }
}
