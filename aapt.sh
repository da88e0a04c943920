# The AARs' classes onto the class path (androidx.test's: the tests'), then R and the .ap_ by aapt
cd target && mkdir -p r classes test-classes && res= pkgs=
for a in aar/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d
  case $a in aar/androidx.test*) c=test-classes;; *) c=classes;; esac
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $c; done
  [ -d $d/res ] && res="$res -S $d/res"
  [ -d $d/assets ] && res="$res -A $d/assets"
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -J r -F everyday.ap_ \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${pkgs#:} -S ../src/main/res $res
javac -nowarn -d classes $(find r -name R.java)
