package com.lanmetra.thechurchapp.dataObjects;

/**
 * The step of an application load that a load event refers to.
 */
public enum AppLoadContext {
    Setup,
    Session,
    Structure
}
