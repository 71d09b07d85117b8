// Stand-in for the conference SDK (not served): the settings a conference client is made with.
package owt.a;

/**
 * Settings of a conference client (the stand-in needs none beyond the defaults).
 */
public class ConferenceClientConfiguration {
}
