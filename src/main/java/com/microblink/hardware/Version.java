/*
 * Parses a dotted numeric version string into up to three integer parts and compares two versions.
 * The constructor runs parse once. After that, toString and the two comparisons only read the
 * fields. Both comparisons go part by part from major down. When a part is missing on one side but
 * present on the other, the missing part counts as if it were zero.
 */
package com.microblink.hardware;

public class Version {

    // -1 marks a version component that is not present
    private int major = -1;
    private int minor = -1;
    /**
     * Patch is set only when minor is too, since a third split part implies a second.
     */
    private int patch = -1;

    public Version(final String string) {
        parse(string);
    }

    private void parse(final String string) {
        if (string == null) {
            throw new NullPointerException("Cannot parse null version string!");
        }
        // split drops trailing empty strings, so an input of only dots such as "..." yields no
        // parts and hits the check below. An empty input yields one empty part, so parseInt throws
        // NumberFormatException, as it does for any non-numeric part.
        final String[] versionParts = string.split("\\.");
        if (versionParts.length == 0) {
            throw new IllegalArgumentException("Invalid version string " + string);
        }

        if (versionParts.length >= 1) {
            major = Integer.parseInt(versionParts[0]);
        }
        if (versionParts.length >= 2) {
            minor = Integer.parseInt(versionParts[1]);
        }
        if (versionParts.length >= 3) {
            patch = Integer.parseInt(versionParts[2]);
        }
    }

    @Override
    public String toString() {
        final StringBuilder versionStringBuilder = new StringBuilder();
        // Major is always written, so "4" prints "4" and "4.2.1" prints "4.2.1". Patch is only
        // appended inside the minor branch, matching the parse rule.
        versionStringBuilder.append(major);
        if (minor != -1) {
            versionStringBuilder.append('.');
            versionStringBuilder.append(minor);
            if (patch != -1) {
                versionStringBuilder.append('.');
                versionStringBuilder.append(patch);
            }
        }
        return versionStringBuilder.toString();
    }

    public boolean isGreaterThan(final Version that) {
        if (that == null) {
            throw new NullPointerException("Cannot compare with null version!");
        }

        if (this.major < that.major) {
            return false;
        } else if (this.major > that.major) {
            return true;
        } else {
            //major equals
            if (this.minor != -1) {
                // Example: 2.0.1 against 2 returns true through patch > 0, while 2.0 against 2
                // returns false because its missing patch is -1.
                if (that.minor == -1) {
                    // that has no minor, so this is greater only if its minor or patch is not 0
                    return this.minor != 0 || this.patch > 0;
                } else if (this.minor < that.minor) {
                    return false;
                } else if (this.minor > that.minor) {
                    return true;
                } else {
                    // minor equals
                    if (this.patch != -1) {
                        if (that.patch == -1) {
                            // that has no patch, so this is greater only if its patch is not 0
                            return this.patch != 0;
                        } else if (this.patch <= that.patch) {
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        // With equal minors and no patch here, 3.1 is greater than neither 3.1 nor
                        // 3.1.2.
                        return false;
                    }
                }
            } else {
                // this has no minor, so it cannot be greater
                return false;
            }
        }
    }

    public boolean isAtLeast(final Version that) {
        if (that == null) {
            throw new NullPointerException("Cannot compare with null version!");
        }

        if (this.major < that.major) {
            return false;
        } else if (this.major > that.major) {
            return true;
        } else {
            //major equals
            if (this.minor == -1) {
                // A missing minor counts as zero, so 5 is at least 5, 5.0 and 5.0.0, but not 5.0.2
                // or 5.1.
                if (that.minor == -1 || (that.minor == 0 && that.patch <= 0)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // The missing minor on that counts as zero, so 5.0 and 5.3.1 are both at least 5.
                if (that.minor == -1) {
                    return true;
                } else if (this.minor < that.minor) {
                    return false;
                } else if (this.minor > that.minor) {
                    return true;
                } else {
                    // minor equals
                    if (this.patch == -1) {
                        // With equal minors and no patch here, 5.2 is at least 5.2 and 5.2.0, but
                        // not 5.2.1.
                        if (that.patch == -1 || that.patch == 0) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        // A missing patch on that counts as zero, so 5.2.7 is at least 5.2. Equal
                        // patches reach the last branch and return true.
                        if (that.patch == -1) {
                            return true;
                        } else if (this.patch < that.patch) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                }
            }
        }
    }
}
