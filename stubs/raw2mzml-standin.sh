#!/bin/sh
# STAND-IN, NOT A CONVERTER. Thermo's .raw reader runs only on Windows and cannot be had here.
# This script lets the .raw import path (XcaliburRawFileReadTask) run anyway: it takes a ".raw"
# file that already holds mzML and writes it out as it is.
# Use: java -Dclusterfinder.rawConverter="sh stubs/raw2mzml-standin.sh" ...
# Arguments: <input .raw> <output .mzML>   (a real converter takes the same two arguments)
[ $# -eq 2 ] || { echo "usage: $0 input.raw output.mzML" >&2; exit 2; }
grep -q "<mzML" "$1" || { echo "$1 holds no mzML (this stand-in cannot read real Thermo files)" >&2; exit 1; }
cp "$1" "$2"
