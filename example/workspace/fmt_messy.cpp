int fmt_add(int a,int b){
int sum=a+b;
      if(sum>10){
  return sum-10;}
return sum;
}

int   fmt_twice(int x)
{
        return    x*2;
}
