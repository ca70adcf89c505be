package com.lanbeto.platform.management;

import com.lanbeto.platform.switchadmin.JavaCommand;

// SKELETON: to be written for real (issue 3).
abstract class Target extends JavaCommand
{
    @Override
    protected void execute(String[] args) { throw new UnsupportedOperationException(); }

    @Override
    public boolean commandVisible(String authenticatedPrincipal) { throw new UnsupportedOperationException(); }
}
