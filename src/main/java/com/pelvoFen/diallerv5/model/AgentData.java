package com.pelvoFen.diallerv5.model;

import java.io.Serializable;

/** An agent of the user's country, listed in the verify_user.php answer. */
public class AgentData implements Serializable {
    private static final long serialVersionUID = 1L;
}
