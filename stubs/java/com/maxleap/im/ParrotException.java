/* Stand-in for the MaxLeap IM SDK's error (com.maxleap.im), which no registry here serves. */
package com.maxleap.im;

public class ParrotException extends Exception {
}
