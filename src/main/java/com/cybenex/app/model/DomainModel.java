package com.cybenex.app.model;

/**
 * The hub (domain) a name or legacy key resolves to. No member of it is read or set by the app yet.
 */
public class DomainModel {
}
