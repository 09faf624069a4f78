package com.chemaxon.dif.query.api;

/** Stand-in for the host's query definition. */
public interface QueryDefinition {
}
