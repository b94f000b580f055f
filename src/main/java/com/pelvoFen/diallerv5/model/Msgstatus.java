package com.pelvoFen.diallerv5.model;

/** The SMS gateway's answer: a status and a message, as the feedback answer. */
public class Msgstatus extends FeedbackDao {
}
